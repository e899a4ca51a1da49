/*
 * Shows a full-screen video as an interstitial through the SDK's shared LoadFullScreenVideo
 * singleton. startRequestAd reads "appId,pid" from adIdVals and, on the UI thread, builds an
 * AdSlot for the app id. It then either reports a video the singleton already holds for this same
 * adapter or starts a load with this adapter as the callback. The static loaderListener records
 * which instance started the latest load, because every instance shares the singleton. The SDK
 * callbacks implemented here pass ready, show, click, close and fail events to the base class, and
 * ready and fail are ignored after a timeout or while the Activity is finishing.
 */
package com.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ads.config.AdCallback;
import com.ads.config.InterstitialAdConfig;
import com.ads.listener.InterstitialAdCallback;
import com.ads.util.LogUtil;
import com.joomob.activity.BaseActivity;
import com.joomob.builder.AdSlot;
import com.joomob.fullscreenvideo.LoadFullScreenVideo;
import com.joomob.listener.OnFullScreenVideoAdListener;

public class UniplayInterstitialAd extends InterstitialAdapterBase implements OnFullScreenVideoAdListener {
    public final static int ADPLAT_ID = 706;
    private static String TAG = ADPLAT_ID + "------Uniplay video Interstitial ";
    private AdSlot mAdSlot; //广告的请求参数
    private LoadFullScreenVideo mFullScreenVideo;
    // The adapter that the shared loader reports to: the last one that loaded through it.
    private static OnFullScreenVideoAdListener loaderListener;

    public UniplayInterstitialAd(Context ctx, InterstitialAdConfig adConfig, AdCallback baseAdParameter,
                                 InterstitialAdCallback listener) {
        super(ctx, adConfig, baseAdParameter, listener);
    }

    @Override
    public boolean startRequestAd() {
        log("---开启请求广告");
        String[] adIds = adPlatConfig.adIdVals.split(",");
        String appId;
        final String pId;
        // With fewer than two entries the request fails. For "app1,p1", appId is "app1" and pId is
        // "p1"; only appId goes to the SDK, and pId is only logged.
        if (adIds.length >= 2) {
            appId = adIds[0];
            pId = adIds[1];
            log("appid : " + appId);
            log(" pid : " + pId);
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(pId)) {
                return true;
            }
        } else {
            return false;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mAdSlot = new AdSlot.Builder(ctx, appId)
                            .setMute(false) // 声音开关
                            .build();
                    // The loader is a shared singleton; a video it already holds for this adapter is
                    // reported ready without loading again.
                    mFullScreenVideo = LoadFullScreenVideo.getInstance();
                    // Comparing loaderListener with this instance stops a video loaded for another
                    // adapter from being reported as this one's success.
                    if (mFullScreenVideo.isFullScreenVideoReady() && loaderListener == UniplayInterstitialAd.this) {
                        log("请求成功 " + "仍有视频缓存 ");
                        notifyRequestAdSuccess();
                    } else {
                        // loaderListener is set before the load starts, so a later request from
                        // this same instance can reuse the loaded video.
                        loaderListener = UniplayInterstitialAd.this;
                        mFullScreenVideo.loadFullScreenVideoAd(mAdSlot, UniplayInterstitialAd.this);
                    }
                } catch (Exception e) {
                    // Exceptions are only logged; no failure notification is sent from here.
                    log(" e : " + e.getMessage());
                }

            }
        });
        return true;
    }


    @Override
    public void startShowAd() {
        log("startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    // A show is attempted only when the singleton reports a ready video; otherwise
                    // the call does nothing.
                    if (mFullScreenVideo != null && mFullScreenVideo.isFullScreenVideoReady()) {
                        mFullScreenVideo.showFullScreenVideoAd((Activity) ctx);
                    }
                } catch (Exception e) {
                    log(" e : " + e.getMessage());
                }
            }
        });
    }

    @Override
    public boolean isLoaded() {
        return mFullScreenVideo != null && mFullScreenVideo.isFullScreenVideoReady();
    }


    private void log(String msg) {
        // TAG is rebuilt from adPlatConfig.platId on every call, which replaces the initial
        // ADPLAT_ID prefix in the static field that all instances share.
        TAG = adPlatConfig.platId + "------Uniplay Interstitial ";
        LogUtil.LogDByDebug(TAG + msg);
    }

    @Override
    public void requestTimeOut() {
        log(" 请求超时");
        finish();
    }


    @Override
    public void onFinishClearCache() {
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only this adapter's reference is dropped; the singleton and loaderListener
                    // stay as they are, so this instance's next request can still find its ready
                    // video.
                    if(mFullScreenVideo != null){
                        mFullScreenVideo = null;
                    }
                } catch (Exception e) {
                    log(" e : " + e.getMessage());
                }
            }
        });
    }

    @Override
    public void onFullScreenVideoAdReady() {
        // isTimeOut comes from the base class; a late ready callback after a timeout, or one that
        // arrives while the Activity is finishing, is dropped.
        if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        log("onInterstitialAdReady");
        notifyRequestAdSuccess();
    }

    @Override
    public void onFullScreenVideoAdShow() {
        log("onInterstitialAdShow");
        notifyShowAd();
    }

    @Override
    public void onFullScreenVideolAdClick(boolean clicked) {
        log("onInterstitialAdClick");
        notifyClickAd();
    }

    @Override
    public void onFullScreenVideoAdClose(BaseActivity baseActivity) {
        if (baseActivity != null) {
            // The SDK passes its own activity, which is finished here before the close is
            // reported.
            baseActivity.finishActivity();
        }
        log("onInterstitialAdClose");
        notifyCloseAd();
    }

    @Override
    public void onFullScreenVideoAdFail(String msg) {
        // Late failures are dropped under the same conditions as ready callbacks.
        if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        log("onInterstitialAdFailed:" + msg);
        notifyRequestAdFail(msg);
    }

    @Override
    public void onFullScreenVideoAdComplete() {

    }
}
