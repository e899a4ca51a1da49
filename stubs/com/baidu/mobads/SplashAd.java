package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import standin.StandIn;

/**
 * Stand-in for the Baidu ad SDK (an ad service): a splash that loads when it is made, draws
 * itself into its container, and is dismissed.
 */
public class SplashAd {

    private final ViewGroup container;

    private final TextView view;

    public SplashAd(Context context, ViewGroup container, SplashAdListener listener, String pid) {
        this.container = container;
        view = new TextView(context);
        view.setText("Ad " + pid);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.rgb(0x30, 0x60, 0xc0));
        view.setTextColor(Color.WHITE);
        StandIn.answerLoad(() -> StandIn.show(() -> {
            container.addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onAdPresent();
        }, () -> listener.onAdClick(), () -> listener.onAdDismissed()), error -> listener.onAdFailed(error));
    }

    public void destroy() {
        container.removeView(view);
    }
}
