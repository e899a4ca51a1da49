package com.mintegral.msdk.interstitialvideo.out;

import android.content.Context;

import standin.StandIn;

/**
 * Stand-in for the Mintegral ad SDK (an ad service): a video interstitial that loads, shows,
 * plays to the end and is closed; a handler whose listener was taken away answers nothing.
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
        StandIn.answerLoad(() -> {
            ready = listener != null;
            if (ready) {
                listener.onLoadSuccess(unitId);
                listener.onVideoLoadSuccess(unitId);
            }
        }, error -> {
            if (listener != null) {
                listener.onVideoLoadFail(error);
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
        StandIn.show(() -> listener.onAdShow(), () -> listener.onVideoAdClicked(unitId), () -> {
            listener.onVideoComplete(unitId);
            listener.onEndcardShow(unitId);
            listener.onAdClose(true);
        });
    }
}
