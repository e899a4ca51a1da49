/*
 * Adapts a splash ad SDK to the BaseSplashAdapter contract. startRequestAd checks the configured
 * placement id, the Activity and the API level, then on the UI thread creates a single AdCache
 * with adListener attached and starts loading it. When the SDK reports onLoaded, adListener
 * reports success and shows the ad on the UI thread, with the showed flag allowing only one show.
 * A load failure reports the error and finishes; clicks and closes are passed on to the base
 * notifications. onFinishClearCache detaches the listener and drops the cache, so a later request
 * builds a fresh one.
 */
package com.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ads.config.AdCallback;
import com.ads.config.SplashAdConfig;
import com.ads.listener.SplashAdCallback;
import com.ads.util.LogUtil;

public class AdtaloSplashAd extends BaseSplashAdapter {
    //广告平台对应的id
    private final static int ADPLAT_ID = 683;
    //广告平台对应的Tag
    private static String TAG = ADPLAT_ID + "------Adtalo Splash ";
    //标记广告是否已经展示过，防止重复展示
    private boolean showed = false;
    //开屏广告实例
    private com.tallara.adtalos.AdCache splashAd;
    //广告对应的id
    private String pid;

    public AdtaloSplashAd(ViewGroup viewGroup, Context ctx, SplashAdConfig splashAdConfig,
                          AdCallback baseAdParameter, SplashAdCallback listener) {
        super(viewGroup, ctx, splashAdConfig, baseAdParameter, listener);
    }

    /**
     * 开始请求广告
     * 成功或者失败都需要调用相对应的通知方法
     */
    @Override
    public boolean startRequestAd() {
        log("startRequestAd");
        //取配置中的第二个值作为pid
        pid = adPlatConfig.adIdVals.split(",")[1];
        log("pid : " + pid);
        if (TextUtils.isEmpty(pid)) {
            return false;
        }
        // ctx is cast to Activity here and for runOnUiThread, so the adapter needs an Activity as
        // its context; returning false reports that the request was not started.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        //对API 21以下的机器适配不好，暂时屏蔽
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
            log("新义广告对API21(Android5.1.1)以下的手机没有很好的适配，暂时屏蔽");
            return false;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log("广告开始加载");
                // This null check means a repeated startRequestAd does not create or load a second
                // AdCache while one already exists.
                if(splashAd == null){
                    splashAd = new com.tallara.adtalos.AdCache(pid, 1);
                    splashAd.setListener(adListener);
                    splashAd.load();
                }
            }
        });
        // true only means the load was scheduled; the result arrives later through adListener.
        return true;
    }

    /**
     * 关闭并释放广告资源
     */
    @Override
    public void onFinishClearCache() {
        // After this, onLoaded sees splashAd as null and skips showing, and a new startRequestAd
        // creates a fresh AdCache.
        if (splashAd != null) {
            splashAd.setListener(null);
            splashAd = null;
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

    /**
     * Receives every SDK event for splashAd; only onLoaded, onFailedToLoad, onClicked and onClosed
     * report to the base class, and the other callbacks only log.
     */
    private com.tallara.adtalos.AdListener adListener = new com.tallara.adtalos.AdListener() {
        @Override
        public void onRendered() {
            log("onRendered");
        }

        @Override
        public void onImpressionFinished() {
            log("onImpressionFinished");
        }

        @Override
        public void onImpressionFailed() {
            log("onImpressionFailed");
        }

        @Override
        public void onImpressionReceivedError(int code, String message) {
            log("onImpressionReceivedError");
        }

        @Override
        public void onLoaded() {
            //未展示过且广告已就绪时才展示
            if(!showed && splashAd != null && splashAd.isReady()){
                log("onLoaded");
                //通知加载广告成功
                notifyRequestAdSuccess();
                //在主线程中展示广告
                ((Activity)ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        splashAd.show();
                        notifyShowAd();
                        showed = true;
                    }
                });

            }else{
                log("重复loaded");
            }
        }

        @Override
        public void onFailedToLoad(Exception e) {
            log("onFailedToLoad");
            //通知加载广告失败
            notifyRequestAdFail(e.getLocalizedMessage());
            // A load failure reports the message and then finishes the adapter.
            finish();
        }

        @Override
        public void onOpened() {
            log("onOpened");
        }

        @Override
        public void onClicked() {
            log("onClicked");
            notifyClickAd();
        }

        @Override
        public void onLeftApplication() {
            log("onLeftApplication");
        }

        @Override
        public void onClosed() {
            log("onClosed");
            notifyCloseAd();
        }
    };

    /**
     * Each message is prefixed with TAG, so the log lines carry the platform id.
     */
    private void log(String msg) {
        LogUtil.LogDByDebug(TAG + msg);
    }
}
