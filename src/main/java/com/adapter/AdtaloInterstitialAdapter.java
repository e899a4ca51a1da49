/*
 * Loads and shows an interstitial ad through an external SDK's AdCache object, inside the adapter
 * framework that InterstitialAdapterBase supplies. startRequestAd takes the placement id from the
 * second comma-separated config field. On the UI thread it then builds a fresh ad object, attaches
 * the shared adListener, and either reports success at once or starts a load. The listener turns
 * SDK events into the base class's notify calls, while isLoaded and startShowAd ask the ad object
 * directly. onFinishClearCache detaches the listener and drops the ad object, so a later request
 * builds a new one.
 */
package com.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ads.config.InterstitialAdConfig;
import com.ads.config.AdCallback;
import com.ads.listener.InterstitialAdCallback;
import com.ads.util.LogUtil;

/**
 * 插屏
 */
public class AdtaloInterstitialAdapter extends InterstitialAdapterBase {

    private final static int ADPLAT_ID = 683;
    /**
     * Every log line carries this prefix, e.g. "683------Adtalo Intertitial startRequestAd".
     */
    private static String TAG = ADPLAT_ID + "------Adtalo Intertitial ";
    private String pid;
    // SDK ad object: setListener sets callbacks, isReady tells if ready, load loads, show shows
    private com.tallara.adtalos.AdCache interstitialAd;
    private boolean loaded = false;

    public AdtaloInterstitialAdapter(Context context, InterstitialAdConfig config, AdCallback adCallback, InterstitialAdCallback callback) {
        super(context, config, adCallback, callback);
    }

    @Override
    public boolean startRequestAd() {
        log("startRequestAd");
        // adIdVals must hold at least two comma-separated fields, e.g. "x,123" gives pid "123".
        // With no comma, index 1 throws ArrayIndexOutOfBoundsException.
        pid = adPlatConfig.adIdVals.split(",")[1];
        log("pid : " + pid);
        loaded = false;
        if (!TextUtils.isEmpty(pid)) {
            // ctx is cast to Activity, so the adapter must be built with an Activity context. A
            // finishing Activity gets no request.
            if (ctx != null && !((Activity) ctx).isFinishing()) {

                // Below API 21 the request is refused before any SDK object is created.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                    log("新义广告对API21(Android5.1.1)以下的手机没有很好的适配，暂时屏蔽");
                    return false;
                }
                ((Activity) ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        log("广告开始加载");
                        // Each request builds a new AdCache, replacing any earlier one held in
                        // interstitialAd.
                        interstitialAd = new com.tallara.adtalos.AdCache(pid,0);
                        // The listener must be attached before isReady() and load() so a load finishing
                        // quickly still reaches onLoaded.
                        interstitialAd.setListener(adListener);
                        // If the SDK already holds a ready ad for this pid, success is reported at
                        // once and no load is started.
                        if (interstitialAd.isReady()) {
                            log("广告已经加载");
                            notifyRequestAdSuccess();
                        } else {
                            interstitialAd.load();
                        }
                    }
                });
                // true only means the work was posted to the UI thread; the load result arrives
                // later through adListener.
                return true;
            }
        }
        // Reached for an empty pid or a null or finishing Activity.
        return false;
    }

    @Override
    public void startShowAd() {
        log("startShowAd");
        // When no ad object exists or it is not ready, showing is skipped and no callback fires.
        if (interstitialAd != null && interstitialAd.isReady())
            interstitialAd.show();
    }

    @Override
    public boolean isLoaded() {
        // Readiness comes from the SDK object, so it reflects a show that has already consumed the
        // ad.
        boolean ready = interstitialAd != null && interstitialAd.isReady();
        log("isLoaded:"+ready);
        return ready;
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (interstitialAd != null) {
            // The listener is detached before the reference is dropped, so late SDK callbacks no
            // longer reach this adapter.
            interstitialAd.setListener(null);
            interstitialAd=null;
        }
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
        // Only the base class's finish() runs on timeout; the ad object is left as it is.
        finish();
    }

    /**
     * Only onLoaded, onFailedToLoad, onOpened, onClicked and onClosed reach the base class; the
     * other callbacks only log.
     */
    private com.tallara.adtalos.AdListener adListener = new com.tallara.adtalos.AdListener() {
        @Override
        public void onRendered() {
            log("onRendered");
        }

        @Override
        public void onImpressionFinished() {
            log("onAdImpressionFinished");
        }

        @Override
        public void onImpressionFailed() {
            log("onImpressionFailed");
        }

        @Override
        public void onImpressionReceivedError(int errorCode, String errorMsg) {
            log("onAdImpressionReceivedError:" + errorMsg + " errorCode:" + errorCode);
        }

        @Override
        public void onLoaded() {
            log("onAdLoaded");
            // loaded is set here but isLoaded reads isReady() from the ad object, so this flag does not
            // drive readiness.
            loaded = true;
            notifyRequestAdSuccess();
        }

        @Override
        public void onFailedToLoad(Exception e) {
            log("onAdFailedToLoad:" + e.getLocalizedMessage());
            loaded = false;
            // The exception's localized message is passed on as the failure reason.
            notifyRequestAdFail(e.getLocalizedMessage());
        }

        @Override
        public void onOpened( ) {
            notifyShowAd();
            log("onOpened");
        }

        @Override
        public void onClicked( ) {
            log("onAdClicked");
            notifyClickAd();
        }

        @Override
        public void onLeftApplication( ) {
            log("onLeftApplication");
        }

        @Override
        public void onClosed( ) {
            log("onAdClosed");
            notifyCloseAd();
        }
    };

    private void log(String msg) {
        LogUtil.LogDByDebug(TAG + msg);
    }
}
