package com.mintegral.msdk.out;

import android.app.Activity;

import standin.StandIn;

/**
 * Stand-in for the Mintegral ad SDK (an ad service): a reward video that loads, shows, plays to
 * the end and is closed.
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

    public void show(String unitId) {
        if (!ready || !this.unitId.equals(unitId)) {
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
                        listener.onVideoAdClicked(MTGRewardVideoHandler.this.unitId);
                    }
                });
            }
        });
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                StandIn.showing(null);
                listener.onVideoComplete(MTGRewardVideoHandler.this.unitId);
                listener.onEndcardShow(MTGRewardVideoHandler.this.unitId);
                listener.onAdClose(true, "", 1f);
            }
        });
    }
}
