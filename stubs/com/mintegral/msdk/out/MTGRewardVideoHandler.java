package com.mintegral.msdk.out;

import android.app.Activity;

import standin.StandIn;

/**
 * Stand-in for the Mintegral ad SDK (an ad service): a reward video that loads, shows, plays to
 * the end and is closed; a handler whose listener was taken away answers nothing.
 */
public class MTGRewardVideoHandler {

    private final String unitId;

    private RewardVideoListener listener;

    private boolean ready = false;

    public MTGRewardVideoHandler(Activity activity, String unitId) {
        this.unitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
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

    public void show(String unitId) {
        if (!ready || !this.unitId.equals(unitId)) {
            listener.onShowFail("no ad for " + unitId);
            return;
        }
        ready = false;
        StandIn.show(() -> listener.onAdShow(), () -> listener.onVideoAdClicked(unitId), () -> {
            listener.onVideoComplete(unitId);
            listener.onEndcardShow(unitId);
            listener.onAdClose(true, "", 1f);
        });
    }
}
