/*
 * Wraps a Mintegral MTGInterstitialHandler as an interstitial adapter, with SDK setup shared
 * through MintegralSdkManager. startRequestAd parses app id, app key and unit id from the config
 * and checks that the SDK is initialised. It then, on the UI thread, creates the handler once and
 * calls loadAd. The loaded flag is the adapter's own record of a cached ad: the listener sets it
 * on load success and clears it on failure, and startShowAd clears it after showing. loadtime
 * limits preloads to one per 60 seconds while no ad is cached.
 */
package com.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mintegral.msdk.out.InterstitialListener;
import com.mintegral.msdk.out.MTGInterstitialHandler;

import java.util.HashMap;

import com.ads.config.InterstitialAdConfig;
import com.ads.config.AdCallback;
import com.ads.listener.InterstitialAdCallback;
import com.ads.util.LogUtil;

/**
 * 插屏
 *
 */
public class MintegralInterstitialAdapter extends InterstitialAdapterBase {

    public final static int  ADPLAT_ID = 663;
    private MTGInterstitialHandler mInterstitialHandler ;
    /**
     * Adapter-side readiness flag; isLoaded returns it rather than asking the handler.
     */
    private boolean loaded ;
    /**
     * Milliseconds of the last preload or cached-success report. Starting at 0 lets the first
     * preload through.
     */
    private long loadtime = 0;

    private String mPid;

    public MintegralInterstitialAdapter(Context context, InterstitialAdConfig config, AdCallback adCallback, InterstitialAdCallback callback) {
        super(context, config, adCallback, callback);
    }

    @Override
    public boolean startRequestAd() {
        // Expected form "appId/appKey,unitId", e.g. "a1/k1,u9" gives appId "a1", appkey "k1" and
        // mPid "u9".
        String[] ids = adPlatConfig.adIdVals.split(",");
        String idStr[] = ids[0].split("/");
        // Both parts need at least two fields; otherwise the request returns false and nothing is
        // loaded.
        if(ids.length >= 2 && idStr.length >= 2){
            String appId = idStr[0];
            String appkey = idStr[1];

            mPid = ids[1];
            log("广告开始 pid : "+ mPid);
            if(TextUtils.isEmpty(appId) || (mPid == null))
                return false;
            if(ctx == null || ((Activity)ctx).isFinishing())
                return false;

            // getInstance initialises the SDK on its first call. If that init failed, isInit is
            // false and no load is posted.
            if(MintegralSdkManager.getInstance(ctx,appId,appkey).isInit()){
                ((Activity) ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The handler and its listener are created once and reused by later
                        // requests until onFinishClearCache clears them.
                        if(mInterstitialHandler == null){
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("unit_id",mPid);
                            mInterstitialHandler = new MTGInterstitialHandler(ctx, map);
                            mInterstitialHandler.setInterstitialListener(interstitialListener);
                        }
                        loadAd();
                    }
                });

                return true;
            }
        }

        return false;
    }

    private void loadAd(){
        // A cached ad is reported at once. Refreshing loadtime also pushes back the next allowed
        // preload.
        if(loaded){
            log("广告已经缓存，可以直接播放");
            loadtime = System.currentTimeMillis();
            notifyRequestAdSuccess();
        }else {
            // Throttle example: with loadtime 30 s ago, 30000 < 60000, so no preload runs and
            // loadAd makes no notify call. After 60 s, preload runs again.
            if(System.currentTimeMillis() - loadtime >= 60 * 1000){
                log("请求间隔超过规定时间了，可以重新load");
                mInterstitialHandler.preload();
                loadtime = System.currentTimeMillis();
            }else{
                log("两次load时间过于接近");
            }

        }
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        // ctx must be an Activity here too; nothing is shown while it is finishing.
        if(ctx== null || ((Activity)ctx).isFinishing())
            return;

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The ad is shown only when the flag says one is cached. Clearing the flag
                // afterwards makes the next request preload instead of reporting the spent ad.
                if(mInterstitialHandler != null && loaded){
                    mInterstitialHandler.show();
                    loaded = false;
                }

            }
        });
    }

    @Override
    public boolean isLoaded() {
        // Returns only the adapter's flag, which is set by onInterstitialLoadSuccess and cleared
        // on failure or show.
        return loaded;
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if(mInterstitialHandler != null){
            // The listener is detached first so late SDK callbacks no longer reach this adapter.
            mInterstitialHandler.setInterstitialListener(null);
            mInterstitialHandler = null;
        }

    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    private InterstitialListener interstitialListener = new InterstitialListener() {
        @Override
        public void onInterstitialLoadSuccess() {
            // 插屏广告加载完成回调
            notifyRequestAdSuccess();
            loaded = true;
            log("onInterstitialLoadSuccess");
        }

        @Override
        public void onInterstitialLoadFail(String errorMsg) {
            // 插屏广告加载失败回调
            notifyRequestAdFail(errorMsg);
            loaded =false;
            log("onInterstitialLoadFail:"+errorMsg);
        }

        @Override
        public void onInterstitialShowSuccess() {
            // 插屏广告显示成功回调
            notifyShowAd();
            log("onInterstitialShowSuccess");
        }

        @Override
        public void onInterstitialShowFail(String errorMsg) {
            // 插屏广告显示失败回调
            notifyCloseAd();
            log("onInterstitialShowFail:"+errorMsg);
        }

        @Override
        public void onInterstitialClosed() {
            // 插屏广告被关闭时回调
            notifyCloseAd();
            log("onInterstitialClosed");
        }

        @Override
        public void onInterstitialAdClick() {
            // 插屏广告被点击时回调
            notifyClickAd();
            log("onInterstitialAdClick");
        }

    };

    private void log(String msg){
        // The log prefix uses the config's platId rather than ADPLAT_ID.
        LogUtil.LogDByDebug(adPlatConfig.platId+"------Mintegral Interstitial "+msg);
    }
}
