package com.weltaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Main.await;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.weltaria.common.UserApp;
import com.weltaria.common.online.OnlineConfigManager;
import com.weltaria.game.GameActHelper;
import com.weltaria.game.ads.AdConfigManager;
import com.weltaria.game.ads.AdMaterial;
import com.weltaria.game.ads.AdSlot2;
import com.weltaria.game.ads.IconAdView;
import com.weltaria.game.ads.IconAdsManager;
import com.weltaria.game.feed.AdPosition;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.OpsServer;

@RunWith(RobolectricTestRunner.class)
public class IconAdsTest {

    private static final String DIR = "slot1" + File.separator;

    /**
     * Builds a solid-colour PNG of the given size; later checks tell the icon (64 wide) from the
     * picture (300 wide) by the decoded bitmap width.
     */
    private static byte[] png(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Builds the config the server would send for slot1, keeping its key names exactly as given.
     * The version and show_interval vary so that refreshConfig can be made to see a change. The
     * single ad a1 has one deeplink and a browser fallback URL.
     */
    private static String slotConfig(int version, int interval, String icon, String pic) {
        return "{\"slot1\":{\"verion\":" + version + ",\"day_count\":2,\"show_interval\":" + interval
                + ",\"list\":[{\"title\":\"a1\",\"icon\":\"" + icon + "\",\"pic\":\"" + pic + "\",\"total\":5,"
                + "\"dpUrl\":[\"weltaria://shop\"],\"actUrl\":\"https://weltaria.example/shop\"}]}}";
    }

    /**
     * Writes an 8x8 green PNG to the path buildImagePath gives for both the icon URL and the image
     * URL, so that the material finds its pictures in the cache without downloading them.
     */
    private static AdMaterial material(String id, int dayLimit, int totalLimit) throws IOException {
        AdMaterial ad = new AdMaterial();
        ad.setId(id);
        ad.setIconPath("http://icons/" + id);
        ad.setImagePath("http://pics/" + id);
        ad.setDayLimit(dayLimit);
        ad.setTotalLimit(totalLimit);
        String dir = GameActHelper.getExternalCacheDirPathStatic() + DIR;
        new File(dir).mkdirs();
        for (String url : new String[] {ad.getIconPath(), ad.getImagePath()}) {
            try (FileOutputStream out = new FileOutputStream(ad.buildImagePath(dir, url))) {
                out.write(png(8, 8, Color.GREEN));
            }
        }
        return ad;
    }

    @Test
    public void syncedConfigShowsAnIconAndAFullPictureFromTheServer() throws Exception {
        // Before any config has synced, showIcon is expected to return 0, meaning nothing was
        // shown.
        assertEquals(0, new IconAdsManager().showIcon("slot1", 0, 10, 20, 64, 64));
        OpsServer ops = new OpsServer();
        String icon = ops.putFile("icon.png", png(64, 64, Color.RED));
        String pic = ops.putFile("pic.png", png(300, 200, Color.BLUE));
        ops.setParam("DBTNewFeedIconInfo", slotConfig(1, 0, icon, pic));
        UserApp app = UserApp.curApp();
        OnlineConfigManager.initWithQueue(app, ops.newRequestQueue(app)).startOnlineSync();
        // Waits until the synced config holds the slot JSON, which also means the server's file
        // URLs are known.
        await(() -> !OnlineConfigManager.getParam("DBTNewFeedIconInfo").isEmpty());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        IconAdsManager.getInstance().init(activity, container);
        AdMaterial names = new AdMaterial();
        String dir = GameActHelper.getExternalCacheDirPathStatic() + DIR;
        // init starts the picture downloads; the wait ends when both files exist under the names
        // AdMaterial derives from their URLs.
        await(() -> names.fileExists(dir, icon) && names.fileExists(dir, pic));

        int id = IconAdsManager.getInstance().showIcon("slot1", 0, 10, 20, 64, 64);
        assertTrue(id > 0);
        // Index 1 with a zero size is expected to return 0, yet it still adds a second view that
        // holds the full picture, as the child count of 2 below shows.
        assertEquals(0, IconAdsManager.getInstance().showIcon("slot1", 1, 0, 0, 0, 0));
        // Idling runs the view changes that were posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, container.getChildCount());
        IconAdView iconView = (IconAdView) container.getChildAt(0);
        ImageView iconImage = (ImageView) iconView.getChildAt(0);
        assertEquals(64, ((BitmapDrawable) iconImage.getDrawable()).getBitmap().getWidth());
        IconAdView fullView = (IconAdView) container.getChildAt(1);
        ImageView fullImage = (ImageView) fullView.getChildAt(0);
        assertEquals(300, ((BitmapDrawable) fullImage.getDrawable()).getBitmap().getWidth());
        Button close = (Button) fullView.getChildAt(1);
        // The close button of the full view is expected to clear all of its children.
        close.performClick();
        assertEquals(0, fullView.getChildCount());

        iconImage.performClick();
        assertEquals(3, iconView.getChildCount());
        ((ImageView) iconView.getChildAt(1)).performClick();
        assertEquals("weltaria://shop", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());

        // Removing the icon leaves the emptied full-picture view as the only child.
        IconAdsManager.getInstance().removeIcon("slot1", id);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(fullView, container.getChildAt(0));
        assertEquals(1, container.getChildCount());
        ops.stop();
    }

    @Test
    public void deeplinksAreTriedInTurnThenTheBrowser() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With checkActivities on, Robolectric's startActivity throws for any intent nothing
        // resolves, and only the browser intent is registered here.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent browser = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://weltaria.example/shop"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "browser";
        info.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(browser, info);

        // A URL that resolves is expected to return 0, and one that does not is expected to return
        // 2.
        assertEquals(0, IconAdView.openDeeplink(activity, "https://weltaria.example/shop"));
        assertEquals(2, IconAdView.openDeeplink(activity, "nothing://opens"));

        AdMaterial ad = material("a1", 2, 5);
        // The empty deeplink and the unresolvable one both fail, so the click is expected to fall
        // back to actUrl and open the browser.
        ad.setUrls(Arrays.asList("", "nothing://opens"));
        ad.setActUrl("https://weltaria.example/shop");
        IconAdView view = new IconAdView(activity, 1);
        assertTrue(view.show(ad, new AdPosition("slot1", 0, 0, 10, 10),
                GameActHelper.getExternalCacheDirPathStatic() + DIR));
        view.getChildAt(0).performClick();
        assertEquals(browser.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void materialsKeepToTheirDayAndTotalLimits() throws Exception {
        // Day limit 2, total limit 3: two day increments block showing until resetDayCount; two
        // totals still allow it, and the third blocks it.
        AdMaterial ad = material("a1", 2, 3);
        assertTrue(ad.canShow("slot1", 0));
        ad.incrementDayCount("slot1");
        ad.incrementDayCount("slot1");
        assertFalse(ad.canShow("slot1", 0));
        ad.resetDayCount("slot1");
        for (int i = 0; i < 2; i++) {
            ad.incrementTotal("slot1");
        }
        assertTrue(ad.canShow("slot1", 1));
        ad.incrementTotal("slot1");
        assertFalse(ad.canShow("slot1", 1));
        new File(ad.buildImagePath(GameActHelper.getExternalCacheDirPathStatic() + DIR, ad.getIconPath())).delete();
        // A folder that holds none of the pictures is expected to make hasAssets false.
        assertFalse(material("a2", 2, 0).hasAssets("/nowhere/", 0));
    }

    @Test
    public void aSlotPicksTheLeastShownMaterialAndKeepsItsInterval() throws Exception {
        // first already has a day count of 1 and second has 0, so the slot is expected to pick
        // second. It is expected to pick second again, to return null for pickMaterial(1), and to
        // leave second's day count at 1.
        AdMaterial first = material("a1", 5, 0);
        AdMaterial second = material("a2", 5, 0);
        first.incrementDayCount("slot1");
        AdSlot2 slot = new AdSlot2("slot1", 1, 60, Arrays.asList(first, second));
        assertSame(second, slot.pickMaterial(0));
        assertSame(second, slot.pickMaterial(0));
        assertNull(slot.pickMaterial(1));
        assertEquals(1, second.getDayCount("slot1"));
    }

    @Test
    public void refreshStartsANewDayAtMidnight() throws Exception {
        AdMaterial ad = material("a1", 5, 0);
        AdSlot2 slot = new AdSlot2("slot1", 1, 0, Collections.singletonList(ad));
        slot.pickMaterial(0);
        slot.refresh(UserApp.curApp());
        assertEquals(1, ad.getDayCount("slot1"));
        Calendar lastNight = Calendar.getInstance();
        lastNight.set(Calendar.HOUR_OF_DAY, 0);
        lastNight.set(Calendar.MINUTE, 0);
        lastNight.set(Calendar.SECOND, 0);
        // The calendar is set to today's 00:00:00, the milliseconds that are not cleared are lost
        // in the division by 1000, and minus 1 gives 23:59:59 of the day before, in epoch seconds.
        int beforeMidnight = (int) (lastNight.getTimeInMillis() / 1000) - 1;
        UserApp.curApp().setSharePrefParamIntValue("slot1_last_show_time", beforeMidnight);
        slot.refresh(UserApp.curApp());
        assertEquals(0, ad.getDayCount("slot1"));
    }

    @Test
    public void refreshConfigTurnsAdsOnAndOffAndReportsUpdates() {
        AdConfigManager config = new AdConfigManager(UserApp.curApp());
        assertTrue(config.refreshConfig(slotConfig(1, 5, "i", "p"), "slot1"));
        assertTrue(config.hasAdsForPosition("slot1"));
        assertFalse(config.refreshConfig(slotConfig(1, 5, "i", "p"), "slot1"));
        assertTrue(config.refreshConfig(slotConfig(1, 6, "i", "p"), "slot1"));
        assertTrue(config.refreshConfig("", "slot1"));
        assertFalse(config.hasAdsForPosition("slot1"));
    }
}
