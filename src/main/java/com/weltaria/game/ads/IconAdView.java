/*
 * Builds and shows one ad as a full-screen RelativeLayout overlay. With type 0 it shows a small
 * icon at given coordinates; with type 1 it shows a large picture at once, with a dimmed
 * background and close button. Images are decoded from files in the slot's cache folder. Tapping
 * the icon opens the large picture. Tapping the large picture, or the icon when the picture cannot
 * load, tries each deep link in turn and falls back to viewing the action URL. Shows, clicks and
 * jumps are reported as events named from the ad id.
 */
package com.weltaria.game.ads;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.game.R;
import com.weltaria.game.feed.AdPosition;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public class IconAdView extends RelativeLayout {

    private Context context = null;
    private AdMaterial adInfo = null;
    private AdPosition positionInfo = null;
    /**
     * fullImage is replaced each time showFullImage runs; the close button's listener removes
     * whatever view the field holds at that moment.
     */
    private ImageView iconImage, fullImage;

    /**
     * 0 means icon first and 1 means large picture at once; any other value makes show return
     * false without adding anything.
     */
    private int displayType;

    public IconAdView(Context context, int displayType) {
        super(context);
        this.context = context;
        this.displayType = displayType;
    }

    /**
     * Fields are assigned before the null check, and later click handlers and reportEvent read
     * them. Returns false, with nothing added, when the needed image cannot be decoded.
     */
    public boolean show(AdMaterial ad, AdPosition position, String adImgPath) {
        adInfo = ad;
        positionInfo = position;
        if (adInfo == null || positionInfo == null)
            return false;

        logDebug("开始展示" + positionInfo.positionId + "广告位，" + adInfo.toString());
        if (displayType == 0) {
            iconImage = new ImageView(context);
            // A missing or undecodable icon file ends the call before any view is added.
            Bitmap bmp = loadBitmap(ad.buildImagePath(adImgPath, ad.getIconPath()));
            if (bmp == null)
                return false;
            iconImage.setAdjustViewBounds(true);
            iconImage.setScaleType(ImageView.ScaleType.FIT_XY);
            iconImage.setImageBitmap(bmp);
            // The icon fills exactly the given rectangle, stretched by FIT_XY whatever the
            // bitmap's aspect ratio.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    position.width, position.height);
            layoutParams.leftMargin = position.x;
            layoutParams.topMargin = position.y;
            iconImage.setLayoutParams(layoutParams);
            this.addView(iconImage);
            iconImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    logDebug("点击ICON");
                    // When the large picture cannot be loaded, the click goes straight to the jump
                    // flow and no "dianji" event is sent.
                    if (!showFullImage(adImgPath)) {
                        // 加载大图失败，重新走deeplink
                        onIconClicked();
                    } else {
                        // 上报点击事件
                        reportEvent(positionInfo.positionId, "dianji");
                    }
                }
            });
            // 上报展示事件
            reportEvent(positionInfo.positionId, "zhanshi");
            return true;
        } else if (1 == displayType) {
            // For type 1 the show event is sent only when the picture was actually added.
            boolean isShow = showFullImage(adImgPath);
            // 上报展示事件
            if (isShow)
                reportEvent(positionInfo.positionId, "zhanshi");
            return isShow;
        }
        return false;
    }

    /**
     * rootDir is the slot cache folder. Returns false without adding anything when the picture
     * file cannot be decoded; otherwise the picture is centered and scaled with its aspect ratio
     * kept.
     */
    private boolean showFullImage(final String rootDir) {
        fullImage = new ImageView(context);

        Bitmap bmp = loadBitmap(adInfo.buildImagePath(rootDir, adInfo.getImagePath()));
        if (bmp == null)
            return false;
        fullImage.setImageBitmap(bmp);

        fullImage.setAdjustViewBounds(true);
        // A fixed id is needed because the close button places itself with ALIGN_TOP and
        // ALIGN_RIGHT relative to this view's id.
        fullImage.setId(1000);
        fullImage.setScaleType(ImageView.ScaleType.FIT_XY);
        fullImage.setPadding(0, 0, 0, 0);

        RelativeLayout.LayoutParams layoutParams;
        int w = bmp.getWidth(), h = bmp.getHeight();
        double screenWidth = BaseActivityHelper.getScreenWidth(context);
        double screenHeight = BaseActivityHelper.getScreenHeight(context);
        // 按屏幕宽高的80%等比缩放
        float scale = (int) (screenWidth * 0.8) / (float) w;
        float maxHeight = (int) (screenHeight * 0.8);
        // The width fit is kept only when the resulting height is strictly under the limit.
        // Example on a 1080x1920 screen with a 500x1000 image: 864/500 = 1.728 gives height 1728,
        // not under 1536, so scale becomes 1536/1000 = 1.536 and the view is 768x1536.
        if (!(scale * h < maxHeight)) {
            scale = maxHeight / h;
        }
        layoutParams = new RelativeLayout.LayoutParams((int) (w * scale),
                (int) (h * scale));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        layoutParams.setMargins(0, 0, 0, 0);
        fullImage.setLayoutParams(layoutParams);
        fullImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                logDebug("点击大图");
                onIconClicked();
            }
        });
        // Added before the close button so the button is drawn on top of it.
        this.addView(fullImage);
        // 设置背景色
        setBackgroundColor(0xb0000000);
        // 增加关闭按钮
        addCloseButton(fullImage);

        return true;
    }

    /**
     * The jump event includes the total count the material returns for this position. Links are
     * tried in list order and the loop stops at the first one that starts an activity.
     */
    private void onIconClicked() {
        // 上报跳转事件
        UserApp.setAllowShowInter(false);
        String posId = positionInfo.positionId;
        String adId = adInfo.getId();
        int total = adInfo.getTotalCount(posId);
        BaseActivityHelper.onEvent(posId, adId + "_zhanshi" + total
                + "_tiaozhuan");
        // 依次尝试deeplink
        List<String> urls = adInfo.getUrls();
        // Ends as the state of the last link tried: 1 after a success, otherwise 0 or 2 from the
        // last failure. It stays 0 when there are no links.
        int result = 0;
        if (urls != null && urls.size() > 0) {
            int state = 0;
            for (int i = 0; i < urls.size(); i++) {
                String contentUrl = urls.get(i);
                state = openDeeplink(context, contentUrl);
                if (state == 1) {
                    reportEvent(posId,
                            "tiaozhuan_" + extractName(contentUrl));
                    break;
                }
            }
            result = state;
        }
        if (result != 1) {
            logDebug("点击大图, deeplink打开结果" + result + "，即将判断是否使用内部浏览器打开");
            // deeplink未打开时用浏览器打开跳转地址
            if (!TextUtils.isEmpty(adInfo.getActUrl())) {
                // The context is cast to Activity here, so this branch needs the view to have been
                // created with an Activity, as IconAdsManager does.
                Activity act = (Activity) context;
                // 上报统计数据
                reportEvent(posId, "tiaozhuan" + 0);
                // 再打开新页面
                Uri uri = Uri.parse(adInfo.getActUrl());
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                act.startActivity(it);
            }
        }
    }

    private String extractName(String deeplink) {
        String name = deeplink.substring(0, Math.min(10, deeplink.length()));
        if (deeplink.contains(":")) {
            name = deeplink.split(":")[0];
        }
        if (name.contains(".")) {
            name = name.replace(".", "_");
        }
        if (name.contains(":")) {
            name = name.replace(":", "");
        }
        if (name.contains("/")) {
            name = name.replace("/", "");
        }
        return name;
    }

    /**
     * Opens the file through the URI from BaseActivityHelper and the content resolver. Any
     * failure, such as a missing file, is logged and yields null, as does undecodable data;
     * callers treat null as not showable.
     */
    private Bitmap loadBitmap(String path) {
        Bitmap bmp = null;
        Uri uri = BaseActivityHelper.getFileUri(context, new File(path));
        ContentResolver resolver = context.getContentResolver();
        try (InputStream in = resolver.openInputStream(uri)) {
            bmp = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            logDebug("Exception");
            e.printStackTrace();
        }

        return bmp;
    }

    /**
     * Result codes: 0 for empty input or a link starting with http or ftp, which leaves the
     * browser fallback to the caller. 1 means an activity was started, and 2 means parsing or
     * starting threw.
     */
    public static int openDeeplink(Context context, String deeplink) {
        if (deeplink == null || deeplink.length() == 0)
            return 0;

        // 如果URL开始是http或者ftp，则不是deeplink，直接返回失败
        if (deeplink.startsWith("http") || deeplink.startsWith("ftp")) {
            return 0;
        }

        try {
            logDebug("使用Deeplink:" + deeplink);
            Intent intent = Intent.parseUri(deeplink, Intent.URI_INTENT_SCHEME);
            intent.addCategory("android.intent.category.BROWSABLE");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // With component and selector cleared, the parsed intent resolves only through its
            // action, data and categories, not to a named class.
            intent.setComponent(null);
            intent.setSelector(null);
            context.startActivity(intent);
            return 1;
        } catch (Exception ex) {
            ex.printStackTrace();
            return 2;
        }
    }

    protected void addCloseButton(View coverView) {
        // The button is laid out at coverView's top-right corner with a 4dp inset, so coverView
        // must already carry an id.
        Drawable drawable = context.getResources().getDrawable(R.drawable.ic_ad_close);

        final Button closeButton = new Button(context);
        closeButton.setBackgroundDrawable(drawable);
        closeButton.setPadding(0, 0, 0, 0);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 移除封面
                logDebug("点击关闭按钮");
                // Removing the picture also clears the dim background; an icon added earlier stays
                // in place.
                if (fullImage != null && fullImage.getParent() != null) {
                    removeView(fullImage);
                    setBackgroundColor(Color.TRANSPARENT);
                }
                if (closeButton != null && closeButton.getParent() != null) {
                    removeView(closeButton);
                }

            }
        });
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, coverView.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, coverView.getId());
        int margin = CommonUtil.dip2px(context, 4);
        layoutParams.setMargins(0, margin, margin, 0);
        this.addView(closeButton, layoutParams);
    }

    /**
     * The event name is the ad id, an underscore, then the action; nothing is sent before show has
     * set an ad.
     */
    public void reportEvent(String posId, String action) {
        if (adInfo == null)
            return;
        BaseActivityHelper.onEvent(posId, adInfo.getId() + "_" + action);
    }

    private final static void logDebug(String message) {
        UserApp.LogD("DBT-IconAdsView", message);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key presses reaching this view are consumed; all other keys are left unhandled.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return true;
        } else {
            return false;
        }
    }

}
