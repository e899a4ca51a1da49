/*
 * The five calls InterstitialAdapterBase makes. Success and failure arrive only while the time
 * limit has not run out, while show, click and close arrive whenever reported.
 */
package com.ads.listener;

import com.adapter.InterstitialAdapterBase;

/**
 * How the mediation layer hears an interstitial adapter.
 */
public interface InterstitialAdCallback {

    void onReceiveAdSuccess(InterstitialAdapterBase adapter);

    void onReceiveAdFailed(InterstitialAdapterBase adapter, String error);

    void onShowAd(InterstitialAdapterBase adapter);

    void onClickAd(InterstitialAdapterBase adapter);

    void onCloseAd(InterstitialAdapterBase adapter);
}
