package com.mintegral.msdk.out;

/**
 * Stand-in for the Mintegral ad SDK (an ad service): what an interstitial reports.
 */
public interface InterstitialListener {

    void onInterstitialLoadSuccess();

    void onInterstitialLoadFail(String errorMsg);

    void onInterstitialShowSuccess();

    void onInterstitialShowFail(String errorMsg);

    void onInterstitialClosed();

    void onInterstitialAdClick();
}
