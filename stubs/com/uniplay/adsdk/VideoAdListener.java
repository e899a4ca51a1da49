package com.uniplay.adsdk;

/**
 * Stand-in for the Uniplay ad SDK (an ad service): what a reward video reports.
 */
public interface VideoAdListener {

    void onVideoAdAdd();

    void onVideoAdStart();

    void onVideoAdReady();

    void onVideoAdFailed(String errMsg);

    void onVideoAdProgress(int current, int count);

    void onVideoAdComplete();

    void onVideoAdClose();
}
