package com.mintegral.msdk.out;

import android.content.Context;

import java.util.HashMap;

import standin.StandIn;

/**
 * Stand-in for the Mintegral ad SDK (an ad service): an interstitial that preloads, shows, and
 * is closed.
 */
public class MTGInterstitialHandler {

    private InterstitialListener listener;

    private boolean ready = false;

    public MTGInterstitialHandler(Context context, HashMap<String, Object> map) {
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void preload() {
        final String error = StandIn.takeLoadError();
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                ready = error == null;
                if (ready) {
                    listener.onInterstitialLoadSuccess();
                } else {
                    listener.onInterstitialLoadFail(error);
                }
            }
        });
    }

    public void show() {
        if (!ready) {
            listener.onInterstitialShowFail("no ad");
            return;
        }
        ready = false;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialShowSuccess();
                StandIn.showing(new Runnable() {
                    @Override
                    public void run() {
                        listener.onInterstitialAdClick();
                    }
                });
            }
        });
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                StandIn.showing(null);
                listener.onInterstitialClosed();
            }
        });
    }
}
