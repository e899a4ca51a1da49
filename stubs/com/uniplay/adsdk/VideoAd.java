package com.uniplay.adsdk;

import android.content.Context;

import standin.StandIn;

/**
 * Stand-in for the Uniplay ad SDK (an ad service): the one reward video, which keeps a loaded
 * video until it is played.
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
        final String error = StandIn.takeLoadError();
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (error != null) {
                    listener.onVideoAdFailed(error);
                    return;
                }
                ready = true;
                listener.onVideoAdAdd();
                listener.onVideoAdReady();
            }
        });
    }

    public void playVideoAd() {
        if (!ready) {
            return;
        }
        ready = false;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.onVideoAdStart();
            }
        });
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                listener.onVideoAdProgress(1, 1);
                listener.onVideoAdComplete();
                listener.onVideoAdClose();
            }
        });
    }
}
