/*
 * Wraps a Mintegral MTGInterstitialVideoHandler as a video-interstitial adapter on
 * VideoInterstitialAdapterBase, with SDK setup shared through MintegralSdkManager. startRequestAd
 * parses "appId/appKey,unitId" and hops to the UI thread. There it either creates the handler,
 * attaches the listener and loads, or runs loadVideo on the existing handler, which reports a
 * cached ad or reloads at most once per 60 seconds. Readiness is read from the handler's isReady.
 * The listener maps SDK events to interstitial notifications for load result, show, click and
 * close.
 */
package com.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mintegral.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;

import com.ads.config.InterstitialAdConfig;
import com.ads.config.AdCallback;
import com.ads.listener.InterstitialAdCallback;
import com.ads.util.LogUtil;

/**
 * 视频插屏
 *
 */
public class MintegralVideoInterstitialAdapter extends VideoInterstitialAdapterBase {

    public final static int  ADPLAT_ID = 661;
    public static final boolean IS_VIDEO_INTERS = true;
    private MTGInterstitialVideoHandler videoHandler = null;
    /**
     * Milliseconds of the last load or cached-success report; loadVideo uses it to space reloads.
     */
    private long loadtime = 0;

    private String mPid;

    public MintegralVideoInterstitialAdapter(Context context, InterstitialAdConfig config, AdCallback adCallback, InterstitialAdCallback callback) {
        super(context, config, adCallback, callback);
    }

    @Override
    public boolean startRequestAd() {
        // Expected form "appId/appKey,unitId", e.g. "a1/k1,u9" gives appId "a1", appkey "k1" and
        // unit "u9".
        String[] ids = adPlatConfig.adIdVals.split(",");
        String idStr[] = ids[0].split("/");
        if(ids.length >= 2 && idStr.length >= 2){
            String appId = idStr[0];
            String appkey = idStr[1];

            mPid = ids[1];
            log("广告开始 pid : "+ mPid);
            if(TextUtils.isEmpty(appId) || (mPid == null))
                return false;
            if(ctx == null || ((Activity)ctx).isFinishing())
                return false;

            // Without a successful SDK init the request returns false and nothing is posted.
            if(MintegralSdkManager.getInstance(ctx,appId,appkey).isInit()){
                ((Activity) ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On the first request the listener is attached before load() so the
                        // result is delivered, and loadtime starts the 60 s spacing.
                        if(null == videoHandler) {
                            log("new 广告");
                            videoHandler = new MTGInterstitialVideoHandler(ctx, mPid);
                            videoHandler.setInterstitialVideoListener(videoListener);
                            videoHandler.load();
                            loadtime = System.currentTimeMillis();
                        }else {
                            loadVideo();
                        }
                    }
                });
                
                return true;
            }
        }
        
        return false;
    }
    
    private void loadVideo(){
        // loadVideo expects a non-null handler; it is only called from the branch where one
        // exists.
        if(videoHandler.isReady()){
            log("广告已经缓存，可以直接播放");
            loadtime = System.currentTimeMillis();
            notifyRequestAdSuccess();
        }else {
            // Example: with the last load 45 s ago, 45000 < 60000, so no reload and no notify
            // call. From 60 s on, it loads again.
            if(System.currentTimeMillis() - loadtime >= 60 * 1000){
                log("请求间隔超过规定时间了，可以重新load");
                videoHandler.load();
                loadtime = System.currentTimeMillis();
            }else{
                log("两次load时间过于接近");
            }
            
        }
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if(ctx== null || ((Activity)ctx).isFinishing())
            return;

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(videoHandler != null && videoHandler.isReady()){
                    // Unlike the rewarded handler, show() here takes no unit id.
                    videoHandler.show();
                }
            }
        });
    }

    @Override
    public boolean isLoaded() {
        // Ready only while a handler exists and the SDK reports a cached video.
        return videoHandler != null && videoHandler.isReady();
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if(videoHandler != null) {
            // The listener is detached before the handler is dropped, so late callbacks no longer
            // reach this adapter.
            videoHandler.setInterstitialVideoListener(null);
            videoHandler = null;
        }

    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    private void log(String msg){
        // The log prefix uses the config's platId rather than ADPLAT_ID.
        LogUtil.LogDByDebug(adPlatConfig.platId+"------Mintegral VideoInterstitial "+msg);
    }

    private InterstitialVideoListener videoListener = new InterstitialVideoListener() {
        @Override
        public void onLoadSuccess(String unitId) {
            // Only logs; success is reported from onVideoLoadSuccess.
            log("onLoadSuccess:"+unitId);
        }

        @Override
        public void onVideoLoadSuccess(String unitId) {
            log("onVideoLoadSuccess:"+unitId);
            // A load success counts only if the handler also reports ready. Otherwise it is
            // reported as a failure so the caller can request again.
            if(videoHandler != null && videoHandler.isReady()) {
                loadtime = System.currentTimeMillis();
                notifyRequestAdSuccess();
            }else{
                notifyRequestAdFail("虽然返回成功，实际失败，重新请求");
            }

        }

        @Override
        public void onVideoLoadFail(String errorMsg) {
            log("onVideoLoadFail:"+errorMsg);
            notifyRequestAdFail(errorMsg);
        }

        @Override
        public void onShowFail(String errorMsg) {
            log("onShowFail:"+errorMsg);
            // A failed show is reported through notifyRequestAdFail, not as a close.
            notifyRequestAdFail(errorMsg);
        }

        @Override
        public void onAdShow() {
            log("onAdShow");
            notifyShowAd();
        }

        @Override
        public void onAdClose(boolean isCompleteView) {
            log("onAdClose:"+isCompleteView);
            // Close is reported whether or not the video was watched to the end.
            notifyCloseAd();
        }

        @Override
        public void onVideoAdClicked(String unitId) {
            log("onVideoAdClicked:"+unitId);
            notifyClickAd();
        }

        @Override
        public void onVideoComplete(String unitId) {
            // Completion is only logged; this adapter has no reward to report.
            log("onVideoComplete:"+unitId);
        }

        @Override
        public void onEndcardShow(String unitId) {
            log("onEndcardShow:"+unitId);
        }
    };
}
