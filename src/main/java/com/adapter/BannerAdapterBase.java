/*
 * Passes a banner adapter's results and events on to the mediation layer's BannerAdListener. Load
 * success and failure go through takeResult, so a result that comes in time cancels the time limit
 * and a result that comes late is dropped. Show, click and close are passed straight on. rootView
 * is kept for subclasses.
 */
package com.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.ads.config.AdCallback;
import com.ads.config.BannerAdConfig;
import com.ads.listener.BannerAdListener;

public abstract class BannerAdapterBase extends AdapterBase {

    public ViewGroup rootView;

    private BannerAdListener listener;

    public BannerAdapterBase(ViewGroup rootView, Context ctx, BannerAdConfig adPlatConfig, AdCallback adCallback,
                             BannerAdListener listener) {
        super(ctx, adPlatConfig, adCallback);
        this.rootView = rootView;
        this.listener = listener;
    }

    public void notifyRequestAdSuccess() {
        // Checked before the listener is called, so once requestTimeOut has run a late success is
        // never reported.
        if (takeResult()) listener.onReceiveAdSuccess(this);
    }

    public void notifyRequestAdFail(String error) {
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
