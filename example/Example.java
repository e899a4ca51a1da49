/*
 * Runs one end-to-end pass under Robolectric and prints what each step did. It registers two ad
 * units on an AdServer and points the SDK at it through the adtalos.endpoint property. It then
 * shows a banner, an interstitial through AdCache, and the same unit through the interstitial
 * adapter, before stopping that server. Next it syncs online parameters from an OpsServer and
 * shows icon ads from the images that server holds. The steps run in order and share the activity,
 * the app and the servers, and await moves each step forward by pumping the main looper, where the
 * SDK posts its callbacks.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.adapter.AdtaloInterstitialAdapter;
import com.adapter.InterstitialAdapterBase;
import com.ads.config.InterstitialAdConfig;
import com.ads.listener.InterstitialAdCallback;
import com.tallara.adtalos.AdCache;
import com.tallara.adtalos.AdListener;
import com.tallara.adtalos.AdSdk;
import com.tallara.adtalos.AdSize;
import com.tallara.adtalos.ControllerActivity;
import com.tallara.adtalos.View;
import com.weltaria.common.UserApp;
import com.weltaria.common.online.OnlineConfigManager;
import com.weltaria.game.GameActHelper;
import com.weltaria.game.ads.AdMaterial;
import com.weltaria.game.ads.IconAdView;
import com.weltaria.game.ads.IconAdsManager;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.AdServer;
import standin.OpsServer;

/**
 * The host app's part, run under Robolectric against the stand-ins in stubs/: a banner and an
 * interstitial from the ad SDK, the Adtalo interstitial adapter as the mediation layer drives it,
 * and the game's online config and icon ads.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        AdServer adServer = new AdServer();
        // Both units are registered before any load, because the loads below ask the server for
        // them by these ids.
        adServer.addUnit("banner-1", false, 0);
        adServer.addUnit("inter-1", false, 0);
        // AdLoader reads this property on every request and falls back to AdSdk.apiEndpoint, so it
        // has to be set before the first loadAd.
        System.setProperty("adtalos.endpoint", adServer.getEndpoint());
        UserApp app = UserApp.curApp();
        AdSdk.init(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        System.out.println("== Banner");
        // A one-element array, because the anonymous listener below can only change a local that
        // is effectively final.
        final boolean[] impression = {false};
        View banner = new View(activity);
        banner.setSize(AdSize.BANNER);
        // Overrides onImpressionFinished so it still prints and also sets the flag the later wait
        // checks.
        banner.setListener(new Printer("banner") {
            @Override
            public void onImpressionFinished() {
                super.onImpressionFinished();
                impression[0] = true;
            }
        });
        FrameLayout screen = new FrameLayout(activity);
        activity.setContentView(screen);
        screen.addView(banner);
        banner.loadAd("banner-1");
        // The cast depends on loadAd having already added the ad's WebView as the banner's first
        // child.
        WebView page = (WebView) banner.getChildAt(0);
        // Waits until the page has been given its markup, which happens only after the ad response
        // has come back on the main thread.
        await(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        // the renderer's part: the page has loaded
        shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
        // With Robolectric's paused main looper, idle alone runs only tasks that are already due,
        // so the clock is moved one second forward to run delayed ones too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Also waits for a hit at the server, because AdResponse fires trackers on a worker thread
        // and they can arrive after the listener call.
        await(() -> impression[0] && !adServer.getTrackerHits().isEmpty());
        System.out.println("tracker hits: " + adServer.getTrackerHits());

        System.out.println("== Interstitial");
        final AdCache interstitial = new AdCache("inter-1", 0);
        interstitial.setListener(new Printer("interstitial"));
        interstitial.load();
        await(interstitial::isReady);
        interstitial.show();
        // Robolectric records started activities but does not launch them, so the intent that
        // show() started is taken and its activity is built here.
        ControllerActivity shown = Robolectric.buildActivity(ControllerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Backing out of the shown activity closes the ad.
        shown.onBackPressed();

        System.out.println("== Adtalo interstitial adapter");
        // adIdVals is a comma-separated list, and its second entry is the unit registered above;
        // the AdCallback is passed as null.
        final AdtaloInterstitialAdapter adapter = new AdtaloInterstitialAdapter(activity,
                new InterstitialAdConfig(683, "app,inter-1"), null, new InterstitialAdCallback() {
                    public void onReceiveAdSuccess(InterstitialAdapterBase a) { System.out.println("host: success"); }
                    public void onReceiveAdFailed(InterstitialAdapterBase a, String error) { System.out.println("host: failed " + error); }
                    public void onShowAd(InterstitialAdapterBase a) { System.out.println("host: show"); }
                    public void onClickAd(InterstitialAdapterBase a) { System.out.println("host: click"); }
                    public void onCloseAd(InterstitialAdapterBase a) { System.out.println("host: close"); }
                });
        // handle calls startRequestAd and posts the 10000 ms time limit only if that returns true;
        // the printed value is that result.
        System.out.println("request with a 10 s limit: " + adapter.handle(10000));
        await(adapter::isLoaded);
        adapter.startShowAd();
        // Same handling as above: the activity the adapter started is built from the recorded
        // intent and closed with back.
        Robolectric.buildActivity(ControllerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get()
                .onBackPressed();
        // finish cancels any pending time-limit task before the subclass clears its state.
        adapter.finish();
        adServer.stop();

        System.out.println("== Online config");
        OpsServer ops = new OpsServer();
        // The string putFile returns is used both as the image's URL in the JSON below and as the
        // name fileExists later looks for.
        String icon = ops.putFile("icon.png", png(64, 64, Color.RED));
        String pic = ops.putFile("pic.png", png(320, 200, Color.BLUE));
        ops.setParam("level_reward", "25");
        // The key "home" matches the placement passed to showIcon and the home/ subdirectory the
        // images are expected in.
        ops.setParam("DBTNewFeedIconInfo", "{\"home\":{\"verion\":1,\"day_count\":5,\"show_interval\":0,"
                + "\"list\":[{\"title\":\"shop\",\"icon\":\"" + icon + "\",\"pic\":\"" + pic + "\",\"total\":10,"
                + "\"dpUrl\":[\"weltaria://shop\"],\"actUrl\":\"https://weltaria.example/shop\"}]}}");
        OnlineConfigManager.initWithQueue(app, ops.newRequestQueue(app)).startOnlineSync();
        // Syncing is asynchronous, so this polls until the value set above arrives.
        await(() -> "25".equals(OnlineConfigManager.getParam("level_reward")));
        System.out.println("level_reward = " + OnlineConfigManager.getParam("level_reward"));

        System.out.println("== Icon ads");
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        IconAdsManager.getInstance().init(activity, container);
        String dir = GameActHelper.getExternalCacheDirPathStatic() + "home/";
        // Both images must be on disk under home/ before showIcon is called.
        await(() -> new AdMaterial().fileExists(dir, icon) && new AdMaterial().fileExists(dir, pic));
        int id = IconAdsManager.getInstance().showIcon("home", 0, 10, 10, 64, 64);
        System.out.println("showIcon type 0 returned " + id);
        System.out.println("showIcon type 1 returned " + IconAdsManager.getInstance().showIcon("home", 1, 0, 0, 0, 0));
        // Runs whatever showIcon posted to the main thread, so the container's children exist
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < container.getChildCount(); i++) {
            // Each child is taken to be an IconAdView whose first child is an ImageView; any other
            // child would make these casts throw.
            IconAdView view = (IconAdView) container.getChildAt(i);
            ImageView image = (ImageView) view.getChildAt(0);
            System.out.println("shown: " + image.getDrawable().getIntrinsicWidth() + "x"
                    + image.getDrawable().getIntrinsicHeight() + " picture, " + view.getChildCount() + " view(s)");
        }
        ((IconAdView) container.getChildAt(0)).getChildAt(0).performClick();
        System.out.println("tap on the icon: " + ((IconAdView) container.getChildAt(0)).getChildCount()
                + " views (icon, full picture, close)");
        ops.stop();
    }

    /**
     * Returns a solid-colour PNG of the given size; the quality value of 100 makes no difference
     * for lossless PNG.
     */
    private static byte[] png(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Gives up quietly after 1000 tries of about 10 ms each, roughly ten seconds, so a condition
     * that never holds shows up only in later output. A condition that is already true returns at
     * once, with no idle.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Prints each AdListener call. */
    static class Printer implements AdListener {
        /**
         * The label put in front of every printed call.
         */
        private final String name;

        Printer(String name) {
            this.name = name;
        }

        private void print(String call) {
            System.out.println(name + ": " + call);
        }

        public void onLoaded() { print("onLoaded"); }
        public void onFailedToLoad(Exception e) { print("onFailedToLoad " + e); }
        public void onOpened() { print("onOpened"); }
        public void onRendered() { print("onRendered"); }
        public void onClicked() { print("onClicked"); }
        public void onImpressionFailed() { print("onImpressionFailed"); }
        /**
         * Only the status code is printed; the message is dropped.
         */
        public void onImpressionReceivedError(int statusCode, String message) { print("onImpressionReceivedError " + statusCode); }
        public void onImpressionFinished() { print("onImpressionFinished"); }
        public void onLeftApplication() { print("onLeftApplication"); }
        public void onClosed() { print("onClosed"); }
    }
}
