/*
 * Links an interstitial adapter to InterstitialAdCallback. A subclass supplies startRequestAd,
 * isLoaded and startShowAd. Load results are filtered by takeResult so that late ones are dropped,
 * while show, click and close are forwarded unfiltered.
 */
package com.adapter;

import android.content.Context;

import com.ads.config.AdCallback;
import com.ads.config.InterstitialAdConfig;
import com.ads.listener.InterstitialAdCallback;

public abstract class InterstitialAdapterBase extends AdapterBase {

    private InterstitialAdCallback listener;

    public InterstitialAdapterBase(Context ctx, InterstitialAdConfig adPlatConfig, AdCallback adCallback,
                                   InterstitialAdCallback listener) {
        super(ctx, adPlatConfig, adCallback);
        this.listener = listener;
    }

    public abstract boolean isLoaded();

    public abstract void startShowAd();

    public void notifyRequestAdSuccess() {
        // An in-time success also removes the pending time-limit task, so requestTimeOut does not
        // run after it.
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
