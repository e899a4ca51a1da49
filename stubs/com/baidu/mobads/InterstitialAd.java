package com.baidu.mobads;

import android.app.Activity;
import android.content.Context;

import standin.StandIn;

/**
 * Stand-in for the Baidu ad SDK (an ad service): an interstitial that loads, shows, and is
 * closed.
 */
public class InterstitialAd {

    private InterstitialAdListener listener;

    private boolean ready = false;

    /**
     * Both arguments ignored; the SDK loads for this placement.
     */
    public InterstitialAd(Context context, String pid) {
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StandIn.answerLoad(() -> {
            ready = true;
            listener.onAdReady();
        }, error -> listener.onAdFailed(error));
    }

    public boolean isAdReady() {
        return ready;
    }

    public void showAd(Activity activity) {
        ready = false;
        StandIn.show(() -> listener.onAdPresent(), () -> listener.onAdClick(this), () -> listener.onAdDismissed());
    }

    public void destroy() {
        ready = false;
    }
}
