package com.mintegral.msdk.interstitialvideo.out;

import android.content.Context;

import standin.StandIn;

/**
 * Stand-in for the Mintegral ad SDK (an ad service): a video interstitial that loads, shows,
 * plays to the end and is closed.
 */
public class MTGInterstitialVideoHandler {

    private final String unitId;

    private InterstitialVideoListener listener;

    private boolean ready = false;

    public MTGInterstitialVideoHandler(Context context, String unitId) {
        this.unitId = unitId;
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        final String error = StandIn.takeLoadError();
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                ready = error == null;
                if (ready) {
                    listener.onLoadSuccess(unitId);
                    listener.onVideoLoadSuccess(unitId);
                } else {
                    listener.onVideoLoadFail(error);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            listener.onShowFail("no ad for " + unitId);
            return;
        }
        ready = false;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow();
                StandIn.showing(new Runnable() {
                    @Override
                    public void run() {
                        listener.onVideoAdClicked(unitId);
                    }
                });
            }
        });
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                StandIn.showing(null);
                listener.onVideoComplete(unitId);
                listener.onEndcardShow(unitId);
                listener.onAdClose(true);
            }
        });
    }
}
