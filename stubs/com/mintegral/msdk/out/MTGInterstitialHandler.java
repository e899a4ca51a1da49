package com.mintegral.msdk.out;

import android.content.Context;

import java.util.HashMap;

import standin.StandIn;

/**
 * Stand-in for the Mintegral ad SDK (an ad service): an interstitial that preloads, shows, and
 * is closed; a handler whose listener was taken away answers nothing.
 */
public class MTGInterstitialHandler {

    private InterstitialListener listener;

    private boolean ready = false;

    /**
     * Ignores the map; Mintegral's SDK reads its unit id from it.
     */
    public MTGInterstitialHandler(Context context, HashMap<String, Object> map) {
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void preload() {
        StandIn.answerLoad(() -> {
            ready = listener != null;
            if (ready) {
                listener.onInterstitialLoadSuccess();
            }
        }, error -> {
            if (listener != null) {
                listener.onInterstitialLoadFail(error);
            }
        });
    }

    public void show() {
        if (!ready) {
            listener.onInterstitialShowFail("no ad");
            return;
        }
        ready = false;
        StandIn.show(() -> listener.onInterstitialShowSuccess(), () -> listener.onInterstitialAdClick(),
                () -> listener.onInterstitialClosed());
    }
}
