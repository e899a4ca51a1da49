/*
 * Adapts the Baidu banner view to the shared banner base. startRequestAd reads an app id and a
 * placement id from the comma-separated config and initialises the SDK once through
 * BaiduSdkManager. It then builds an AdView on the UI thread and puts it into rootView. After that
 * the SDK drives everything through adListener. The first show reports success and show together,
 * later rotations are ignored, and a failure is reported only while nothing has been shown.
 * isShowAd is the state shared by the request, the listener and close, and isTimeOut plus the
 * activity's finishing state filter out late callbacks.
 */
package com.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ads.config.AdCallback;
import com.ads.config.BannerAdConfig;
import com.ads.listener.BannerAdListener;
import com.ads.util.LogUtil;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.weltaria.common.BaseActivityHelper;

import org.json.JSONObject;

public class BaiduBannerAdapter extends BannerAdapterBase {
    // 当前Adpater类对应的ID
    public static final int ADPLAT_ID = 112;
    /**
     * Starts from ADPLAT_ID, but log() rewrites it with the configured platId on every call; being
     * static, it is shared by all banner instances.
     */
    private static String TAG = ADPLAT_ID + "------Baidu Banner ";
    // 百度的banner广告View
    private AdView mAdView;
    // 广告是否显示
    private boolean isShowAd = false;

    public BaiduBannerAdapter(ViewGroup viewGroup, Context context, BannerAdConfig adPlatConfig, AdCallback adCallback, BannerAdListener adListener) {
        super(viewGroup, context, adPlatConfig, adCallback, adListener);
    }

    /**
     * 1. 请求广告
     *
     * @return
     */
    @Override
    public boolean startRequestAd() {
        log("广告开始");
        // Reset so that the first onAdShow of this request counts as a success again.
        isShowAd = false;
        // adIdVals must look like "appId,pid". For example, "a1,p9" gives appId a1 and pid p9. A
        // value with no comma yields one element and the request is refused. Parts beyond the
        // second are ignored.
        String[] ids = adPlatConfig.adIdVals.split(",");
        log("ids : " + ids);
        if (ids.length < 2) {
            return false;
        }
        String appId = ids[0];
        final String pid = ids[1];
        log("appid : " + appId);
        log("pid : " + pid);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(pid)) {
            return false;
        }
        // ctx is cast to Activity here and in the callbacks, so the adapter must be built with an
        // Activity; a finishing activity refuses the request.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // Only the first init call across all Baidu adapters takes effect, so a different appId
        // passed later is ignored.
        BaiduSdkManager.getInstance().init(ctx, appId);
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdView = new AdView(ctx, pid);
                mAdView.setListener(adListener);
                int screenWidth = com.weltaria.common.BaseActivityHelper.getScreenWidth(ctx);
                int screenHeight = BaseActivityHelper.getScreenHeight(ctx);
                // Uses the shorter screen side so the size fits either orientation. For example,
                // 1080x1920 gives width 1080 and height 1080*3/20 = 162 px, with integer division
                // truncating.
                int width = screenWidth >= screenHeight ? screenHeight : screenWidth;
                // 高度取宽度的 3/20
                int height = width * 3 / 20;
                RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
                        width, height);
                layout.addRule(RelativeLayout.ALIGN_BOTTOM,
                        RelativeLayout.TRUE);
                // removeAllViews drops any earlier banner so repeated requests do not stack views;
                // with a null rootView the AdView is created but never attached.
                if (rootView != null) {
                    rootView.removeAllViews();
                    rootView.addView(mAdView, layout);
                }
            }
        });
        // true only means the view was scheduled; the result arrives through adListener.
        return true;
    }

    /**
     * 2, 当接收广告接口超时，你需要处理该方法
     */
    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    /**
     * 3.1, 百度banner广告回调
     */
    AdViewListener adListener = new AdViewListener() {

        @Override
        public void onAdReady(AdView adView) {
            // 请求广告成功
            log(" 请求成功  ");
        }

        @Override
        public void onAdShow(JSONObject info) {
            // 展示广告
            log(" 展示广告");
            // Callbacks after a timeout or while the activity is finishing are dropped without
            // notifying anything.
            if (isTimeOut || ctx == null || ((Activity)ctx).isFinishing()) {
                // 超时返回
                return;
            }
            // The banner rotates by itself and calls onAdShow for each creative; only the first
            // per request reports success and show, so the base sees one success per
            // startRequestAd.
            if (!isShowAd) {
                isShowAd = true;
                notifyRequestAdSuccess();
                notifyShowAd();
            } else {
                log(" 已返回过成功，自身轮转返回不再处理  ");
            }
        }

        @Override
        public void onAdClick(JSONObject info) {
            // 点击广告
            log(" 点击广告");
            notifyClickAd();
        }

        @Override
        public void onAdFailed(String reason) {
            // 请求广告失败
            if (isTimeOut || ctx == null || ((Activity)ctx).isFinishing()) {
                // 超时返回
                return;
            }
            // Once a banner has been shown, a later failure such as one during rotation is not
            // reported.
            if (isShowAd) {
                return;
            }
            String msgError = " reason : " + reason;
            log(" 请求失败 msg : " + msgError);
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        log("onAdFailed mAdView : " + mAdView);
                        if (mAdView != null) {
                            mAdView.setVisibility(View.GONE);
                        }
                        if (rootView != null) {
                            rootView.removeView(mAdView);
                        }
                    } catch (Exception e) {
                        log("onAdFailed  e :" + e.getMessage());
                    }
                }
            });
            isShowAd = false;
            notifyRequestAdFail(msgError);
        }

        @Override
        public void onAdClose(JSONObject info) {
            // 广告关闭
            log(" onAdClose");
            // Clearing the flag lets the next onAdShow report success again.
            isShowAd = false;
            notifyCloseAd();
        }

        @Override
        public void onAdSwitch() {
            // 广告开始轮播
            log(" onAdSwitch");
        }
    };

    /**
     * 4, 生命周期方法
     */
    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    /**
     * 5, 移除广告View并释放回调
     */
    @Override
    public void onFinishClearCache() {
        // When the activity is finishing this returns without hiding or removing the view.
        if (ctx == null || ((Activity)ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Exceptions during removal are logged and swallowed so clearing never throws to
                // the caller.
                try {
                    log("onFinishClearCache mAdView : " + mAdView);
                    if (mAdView != null) {
                        mAdView.setVisibility(View.GONE);
                    }
                    if (rootView != null) {
                        rootView.removeView(mAdView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    log("onFinishClearCache  e :" + e.getMessage());
                }
            }
        });
    }

    private void log(String message) {
        TAG = adPlatConfig.platId + "------Baidu Banner ";
        LogUtil.LogDByDebug(TAG + message);
    }
}
