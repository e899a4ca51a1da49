/*
 * Adapts a rewarded video SDK to BaseVideoAdapter. startRequestAd checks the placement id, the
 * Activity and API level 23. Then, on the UI thread, it creates one AdCache if none exists,
 * registers adVideoListener for playback events and adListener for ad events, and either reports
 * an ad that is already ready or starts a load. startShowAd and isLoaded both depend on that same
 * cache being ready. The videoEnded flag links the two listeners: onOpened clears it, onVideoEnd
 * sets it, and onClosed reads it before it posts a delayed close notification.
 */
package com.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.ads.config.AdCallback;
import com.ads.config.VideoAdConfig;
import com.ads.listener.RewardVideoListener2;
import com.ads.util.LogUtil;

public class AdtaloVideoAd extends BaseVideoAdapter {
    private final static int ADPLAT_ID = 683;
    private static String TAG = ADPLAT_ID + "------Adtalo Video ";
    private String pid;
    private com.tallara.adtalos.AdCache rewardedVideoAd;
    /**
     * Written by adVideoListener and read by adListener.onClosed; it starts false and is reset for
     * each opened ad.
     */
    private boolean videoEnded;

    public AdtaloVideoAd(Context ctx, VideoAdConfig adConfig,
                         AdCallback baseAdParameter, RewardVideoListener2 listener) {
        super(ctx, adConfig, baseAdParameter, listener);
    }

    /**
     * 开始请求广告
     * 成功或者失败都需要调用对应的通知方法
     */
    @Override
    public boolean startRequestAd() {
        log("startRequestAd");
        // pid is the second comma-separated entry of adIdVals, as in the splash adapter.
        pid = adPlatConfig.adIdVals.split(",")[1];
        log("pid : " + pid);
        if (TextUtils.isEmpty(pid)) {
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        //对API 23以下的机器适配不好，暂时屏蔽
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
            log("新义视频广告对API23(Android6.0)以下的手机没有很好的适配，暂时屏蔽");
            return false;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The cache is created and wired once, then reused by later requests until
                // onFinishClearCache sets it to null.
                if(rewardedVideoAd == null){
                    log("广告开始加载");
                    rewardedVideoAd = new com.tallara.adtalos.AdCache(pid, 2);
                    rewardedVideoAd.register(adVideoListener);
                    rewardedVideoAd.setListener(adListener);
                }
                // If an earlier load already left an ad ready, success is reported at once without
                // loading again; otherwise load() runs and onLoaded reports success.
                if(rewardedVideoAd.isReady()){
                    log("广告已经加载");
                    notifyRequestAdSuccess();
                }else {
                    rewardedVideoAd.load();
                }
            }
        });
        return true;
    }

    @Override
    public void startShowAd() {
        // If no ad is ready, nothing is shown and the call only logs.
        if(rewardedVideoAd != null && rewardedVideoAd.isReady()){
            rewardedVideoAd.show();
        }
        log("startShowAd");
    }

    /**
     * 广告是否缓存成功
     */
    @Override
    public boolean isLoaded() {
        // After onFinishClearCache the field is null, so this returns false until a new request
        // has loaded an ad.
        return rewardedVideoAd != null && rewardedVideoAd.isReady();
    }

    /**
     * 展示广告的activity暂停的时候触发
     */
    @Override
    public void onPause() {
        log("onPause");
    }

    /**
     * 展示广告的activity恢复的时候触发
     */
    @Override
    public void onResume() {
        log("onResume");
    }

    /**
     * 关闭并释放广告资源
     */
    @Override
    public void onFinishClearCache() {
        if (rewardedVideoAd != null) {
            // Both listeners are detached, matching the two registrations made in startRequestAd,
            // before the reference is dropped.
            rewardedVideoAd.register(null);
            rewardedVideoAd.setListener(null);
            rewardedVideoAd = null;
        }
        log("onFinishClearCache");
    }

    /**
     * 当请求超时的时候会调用，用来处理超时的情况
     */
    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
        finish();
    }

    private com.tallara.adtalos.AdListener adListener = new com.tallara.adtalos.AdListener() {
        @Override
        public void onRendered() {
            log("onRendered");
        }

        @Override
        public void onImpressionFinished() {
            log("onImpressionFinished");
            // The show notification is sent when the impression finishes, not when the ad opens.
            notifyShowAd();
        }

        @Override
        public void onImpressionFailed() {
            log("onImpressionFailed");
        }

        @Override
        public void onImpressionReceivedError(int code, String message) {
            log("onImpressionReceivedError:"+message+" errorCode:"+code);
        }

        @Override
        public void onLoaded() {
            log("onLoaded");
            // Success is reported on every onLoaded; unlike the splash adapter, there is no
            // once-only flag.
            notifyRequestAdSuccess();
        }

        @Override
        public void onFailedToLoad(Exception e) {
            log("onFailedToLoad:"+e.getLocalizedMessage());
            // A load failure reports the message but does not call finish() here.
            notifyRequestAdFail(e.getLocalizedMessage());
        }

        @Override
        public void onOpened() {
            log("onOpened");
            // Each opened ad starts as not completed, so an end seen during an earlier ad cannot
            // earn a reward for this one.
            videoEnded = false;
            notifyVideoStarted();
        }

        @Override
        public void onClicked() {
            log("onClicked");
        }

        @Override
        public void onLeftApplication() {
            log("onLeftApplication");

        }

        @Override
        public void onClosed() {
            log("onClosed");
            // Only a video that ran to its end counts as completed and rewarded.
            if (videoEnded) {
                notifyVideoCompleted();
                notifyVideoRewarded("");
            }
            // The close is posted 100 ms later on a Handler created here, which uses the calling
            // thread's Looper, so it comes after any completion and reward notifications.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyCloseVideoAd();
                }
            },100);
        }
    };

    private com.tallara.adtalos.VideoListener adVideoListener = new com.tallara.adtalos.VideoListener() {
        @Override
        public void onVideoLoad(com.tallara.adtalos.VideoPlayer.VideoMetadata metadata) {
            log("onVideoLoad");
        }

        @Override
        public void onVideoStart() {
            log("onVideoStart");
        }

        @Override
        public void onVideoPlay() {
            log("onVideoPlay");
        }

        @Override
        public void onVideoPause() {
            log("onVideoPause");
        }

        @Override
        public void onVideoEnd() {
            log("onVideoEnd");
            videoEnded = true;
        }

        @Override
        public void onVideoVolumeChange(double volume, boolean muted) {
            log("onVideoVolumeChange");
        }

        @Override
        public void onVideoError() {
            // Playback errors report the ad closed directly, with no completion or reward, and
            // videoEnded is not consulted.
            notifyCloseVideoAd();
            log("onVideoError");
        }

        @Override
        public void onVideoTimeUpdate(double currentTime, double duration) {

        }

        @Override
        public void onVideoBreak() {
            // A break is treated like an error: the ad is reported closed, with no reward.
            notifyCloseVideoAd();
            log("onVideoBreak");
        }
    };

    private void log(String msg) {
        LogUtil.LogDByDebug(TAG + msg);
    }
}
