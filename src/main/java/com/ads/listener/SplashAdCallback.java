package com.ads.listener;

import com.adapter.BaseSplashAdapter;

/**
 * How the mediation layer hears a splash adapter.
 */
public interface SplashAdCallback {

    /**
     * The adapter passes itself, so one callback can tell several splash adapters apart.
     */
    void onReceiveAdSuccess(BaseSplashAdapter adapter);

    void onReceiveAdFailed(BaseSplashAdapter adapter, String error);

    void onShowAd(BaseSplashAdapter adapter);

    void onClickAd(BaseSplashAdapter adapter);

    void onCloseAd(BaseSplashAdapter adapter);
}
