package com.uniplay.adsdk;

import android.content.Context;

import standin.StandIn;

/**
 * Stand-in for the Uniplay ad SDK (an ad service): the one reward video, which keeps a loaded
 * video until it is played; with no listener it answers nothing.
 */
public class VideoAd {

    private static final VideoAd instance = new VideoAd();

    private VideoAdListener listener;

    private String appId;

    private boolean ready = false;

    public static VideoAd getInstance() {
        return instance;
    }

    public VideoAd init(Context context, String appId, VideoAdListener listener) {
        this.appId = appId;
        this.listener = listener;
        return this;
    }

    public void setVideoAdListener(VideoAdListener listener) {
        this.listener = listener;
    }

    public boolean isVideoReady() {
        return ready;
    }

    public void loadVideoAd() {
        StandIn.answerLoad(() -> {
            ready = listener != null;
            if (ready) {
                listener.onVideoAdAdd();
                listener.onVideoAdReady();
            }
        }, error -> {
            if (listener != null) {
                listener.onVideoAdFailed(error);
            }
        });
    }

    public void playVideoAd() {
        if (!ready) {
            return;
        }
        ready = false;
        StandIn.show(() -> listener.onVideoAdStart(), null, () -> {
            listener.onVideoAdProgress(1, 1);
            listener.onVideoAdComplete();
            listener.onVideoAdClose();
        });
    }
}
