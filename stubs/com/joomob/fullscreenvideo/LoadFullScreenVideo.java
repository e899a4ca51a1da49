package com.joomob.fullscreenvideo;

import android.app.Activity;
import android.text.TextUtils;

import com.joomob.builder.AdSlot;
import com.joomob.listener.OnFullScreenVideoAdListener;

import standin.StandIn;

/**
 * Stand-in for the Joomob ad SDK (an ad service): the one full-screen video loader, which keeps
 * a loaded video until it is shown. It shows no activity of its own, so the close hands none.
 */
public class LoadFullScreenVideo {

    private static final LoadFullScreenVideo instance = new LoadFullScreenVideo();

    private OnFullScreenVideoAdListener listener;

    private boolean ready = false;

    public static LoadFullScreenVideo getInstance() {
        return instance;
    }

    public boolean isFullScreenVideoReady() {
        return ready;
    }

    public void loadFullScreenVideoAd(AdSlot slot, OnFullScreenVideoAdListener adListener) {
        listener = adListener;
        StandIn.answerLoad(() -> {
            ready = !TextUtils.isEmpty(slot.getAppId());
            if (ready) {
                listener.onFullScreenVideoAdReady();
            } else {
                listener.onFullScreenVideoAdFail("no app id");
            }
        }, error -> listener.onFullScreenVideoAdFail(error));
    }

    public void showFullScreenVideoAd(Activity activity) {
        if (!ready) {
            return;
        }
        ready = false;
        StandIn.show(() -> listener.onFullScreenVideoAdShow(), () -> listener.onFullScreenVideolAdClick(true), () -> {
            listener.onFullScreenVideoAdComplete();
            listener.onFullScreenVideoAdClose(null);
        });
    }
}
