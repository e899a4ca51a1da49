package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import org.json.JSONObject;

import standin.StandIn;

/**
 * Stand-in for the Baidu ad SDK (an ad service): a banner that reports ready and shown once it
 * is attached to a window, or the failure a run asked for.
 */
public class AdView extends TextView {

    static String appSid;

    private AdViewListener listener;

    public AdView(Context context, String pid) {
        super(context);
        setText("Ad " + pid);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(0x30, 0x60, 0xc0));
        setTextColor(Color.WHITE);
    }

    public static void setAppSid(Context context, String appId) {
        appSid = appId;
    }

    public void setListener(AdViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        StandIn.answerLoad(() -> {
            listener.onAdReady(this);
            listener.onAdShow(new JSONObject());
            StandIn.showing(() -> listener.onAdClick(new JSONObject()));
        }, error -> listener.onAdFailed(error));
    }
}
