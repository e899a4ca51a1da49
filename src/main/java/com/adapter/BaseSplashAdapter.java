/*
 * The splash counterpart of the banner base class, reporting to SplashAdCallback. Success and
 * failure are checked with takeResult, which drops them once the request's time limit has passed
 * and otherwise cancels that limit. Show, click and close reach the listener whenever a subclass
 * reports them.
 */
package com.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.ads.config.AdCallback;
import com.ads.config.SplashAdConfig;
import com.ads.listener.SplashAdCallback;

public abstract class BaseSplashAdapter extends AdapterBase {

    public ViewGroup rootView;

    private SplashAdCallback listener;

    public BaseSplashAdapter(ViewGroup rootView, Context ctx, SplashAdConfig adPlatConfig, AdCallback adCallback,
                             SplashAdCallback listener) {
        super(ctx, adPlatConfig, adCallback);
        this.rootView = rootView;
        this.listener = listener;
    }

    public void notifyRequestAdSuccess() {
        if (takeResult()) listener.onReceiveAdSuccess(this);
    }

    public void notifyRequestAdFail(String error) {
        // A failure after the time limit is dropped as well, so the host hears only
        // requestTimeOut's handling.
        if (takeResult()) listener.onReceiveAdFailed(this, error);
    }

    public void notifyShowAd() {
        listener.onShowAd(this);
    }

    public void notifyClickAd() {
        listener.onClickAd(this);
    }

    public void notifyCloseAd() {
        listener.onCloseAd(this);
    }
}
