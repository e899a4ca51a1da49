package com.baidu.mobads;

/**
 * Stand-in for the Baidu ad SDK (an ad service): what a splash reports.
 */
public interface SplashAdListener {

    void onAdFailed(String reason);

    void onAdPresent();

    void onAdDismissed();

    void onAdClick();

    void onLpClosed();
}
