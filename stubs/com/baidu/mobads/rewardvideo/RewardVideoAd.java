package com.baidu.mobads.rewardvideo;

import android.app.Activity;

import standin.StandIn;

/**
 * Stand-in for the Baidu ad SDK (an ad service): a reward video that downloads its video, then
 * shows, plays to the end and is closed.
 */
public class RewardVideoAd {

    private final RewardVideoAdListener listener;

    private boolean ready = false;

    private boolean paused = false;

    public RewardVideoAd(Activity activity, String pid, RewardVideoAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        final String error = StandIn.takeLoadError();
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onAdFailed(error);
                } else {
                    ready = true;
                    listener.onVideoDownloadSuccess();
                }
            }
        });
    }

    public void show() {
        if (!ready) {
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
                        listener.onAdClick();
                    }
                });
            }
        });
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                StandIn.showing(null);
                listener.playCompletion();
                listener.onAdClose(1f);
            }
        });
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public interface RewardVideoAdListener {

        void onAdShow();

        void onAdClick();

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void playCompletion();

        void onAdClose(float playScale);

        void onAdFailed(String reason);
    }
}
