package com.baidu.mobads;

/**
 * Stand-in for the Baidu ad SDK (an ad service): what an interstitial reports.
 */
public interface InterstitialAdListener {

    void onAdPresent();

    void onAdClick(InterstitialAd ad);

    void onAdFailed(String reason);

    void onAdDismissed();

    void onAdReady();
}
