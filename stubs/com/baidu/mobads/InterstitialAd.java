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

    public InterstitialAd(Context context, String pid) {
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final String error = StandIn.takeLoadError();
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onAdFailed(error);
                } else {
                    ready = true;
                    listener.onAdReady();
                }
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void showAd(Activity activity) {
        ready = false;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdPresent();
                StandIn.showing(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdClick(InterstitialAd.this);
                    }
                });
            }
        });
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                StandIn.showing(null);
                listener.onAdDismissed();
            }
        });
    }

    public void destroy() {
        ready = false;
    }
}
