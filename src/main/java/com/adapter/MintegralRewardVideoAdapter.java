/*
 * Wraps a Mintegral MTGRewardVideoHandler as a rewarded-video adapter on BaseVideoAdapter, with
 * SDK setup shared through MintegralSdkManager. startRequestAd parses "appId/appKey,unitId" and
 * hops to the UI thread. There it either creates the handler and loads at once, or, for an
 * existing handler, runs loadVideo, which reports a cached ad or reloads at most once per 300
 * seconds. Readiness is read from the handler's isReady rather than from a flag. videoListener
 * maps SDK events to the base class's notifications for load result, start, click, completion,
 * reward and close.
 */
package com.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;

import com.ads.config.VideoAdConfig;
import com.ads.config.AdCallback;
import com.ads.listener.RewardVideoListener2;
import com.ads.util.LogUtil;

/**
 * 视频
 *
 */
public class MintegralRewardVideoAdapter extends BaseVideoAdapter{
    
    public final static int  ADPLAT_ID = 661;
    private MTGRewardVideoHandler videoHandler = null;
    /**
     * Milliseconds of the last load or cached-success report; loadVideo uses it to space reloads.
     */
    private long loadtime = 0;

    private String mPid;

    public MintegralRewardVideoAdapter(Context context, VideoAdConfig config, AdCallback adCallback, RewardVideoListener2 listener) {
        super(context, config, adCallback, listener);
    }

    @Override
    public boolean startRequestAd() {
        // Same config form as the interstitial adapters, e.g. "a1/k1,u9" gives appId "a1", appkey
        // "k1" and unit "u9".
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
                        // result is delivered. Stamping loadtime makes loadVideo wait 300 s before
                        // reloading.
                        if(null == videoHandler) {
                            log("new 广告");
                            videoHandler = new MTGRewardVideoHandler((Activity) ctx, mPid);
                            videoHandler.setRewardVideoListener(videoListener);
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
            // Example: with the last load 120 s ago, 120000 < 300000, so no reload and no notify
            // call. From 300 s on, it loads again.
            if(System.currentTimeMillis() - loadtime >= 300 * 1000){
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
                    // The rewarded handler takes the unit id when showing.
                    videoHandler.show(mPid);
                }
            }
        });
    }

    @Override
    public boolean isLoaded() {
        return videoHandler != null && videoHandler.isReady();
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if(videoHandler != null) {
            videoHandler.setRewardVideoListener(null);
            videoHandler = null;
        }

    }

    /**
     * No pause or resume work is needed for this handler.
     */
    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    private void log(String msg){
        LogUtil.LogDByDebug(adPlatConfig.platId+"------Mintegral Video "+msg);
    }

    private RewardVideoListener videoListener = new RewardVideoListener() {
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
        public void onLoadSuccess(String unitId) {
            // Only logs; success is reported from onVideoLoadSuccess.
            log("onLoadSuccess:"+unitId);
        }

        @Override
        public void onVideoLoadFail(String errorMsg) {
            log("onVideoLoadFail:"+errorMsg);
            notifyRequestAdFail(errorMsg);
        }

        @Override
        public void onAdShow() {
            log("onAdShow");
            notifyVideoStarted();
        }

        @Override
        public void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount) {
            // Close is reported whether or not the video was fully watched; the reward arguments
            // are not used here.
            log("onAdClose:"+isCompleteView);
            notifyCloseVideoAd();
        }

        @Override
        public void onShowFail(String errorMsg) {
            log("onShowFail:"+errorMsg);
            // A failed show is reported as a start followed by a close, so the caller still sees a
            // matching pair.
            notifyVideoStarted();
            notifyCloseVideoAd();
        }

        @Override
        public void onVideoAdClicked(String unitId) {
            log("onVideoAdClicked:"+unitId);
            notifyClickAd();
        }

        @Override
        public void onVideoComplete(String unitId) {
            log("onVideoComplete:"+unitId);
            notifyVideoCompleted();
            // Completion and reward are both reported here, with an empty reward name; onAdClose
            // grants nothing.
            notifyVideoRewarded("");
        }

        @Override
        public void onEndcardShow(String unitId) {
            log("onEndcardShow:"+unitId);
        }
    };
}
