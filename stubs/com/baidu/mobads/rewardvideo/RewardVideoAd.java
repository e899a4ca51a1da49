package com.baidu.mobads.rewardvideo;

import android.app.Activity;

import standin.StandIn;

/**
 * Stand-in for the Baidu ad SDK (an ad service): a reward video that downloads its video, then
 * shows, plays to the end and is closed. While paused, it does not show.
 */
public class RewardVideoAd {

    private final RewardVideoAdListener listener;

    private boolean ready = false;

    private boolean paused = false;

    /**
     * This stub ignores pid, unlike Baidu's SDK, which loads ads for it.
     */
    public RewardVideoAd(Activity activity, String pid, RewardVideoAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        StandIn.answerLoad(() -> {
            ready = true;
            listener.onVideoDownloadSuccess();
        }, error -> listener.onAdFailed(error));
    }

    public void show() {
        if (!ready || paused) {
            return;
        }
        ready = false;
        StandIn.show(() -> listener.onAdShow(), () -> listener.onAdClick(), () -> {
            listener.playCompletion();
            listener.onAdClose(1f);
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
