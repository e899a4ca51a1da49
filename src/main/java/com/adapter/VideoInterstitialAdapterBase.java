/*
 * Adds nothing to InterstitialAdapterBase: its constructor passes everything up, so it reports
 * through the same callback with the same time-limit handling.
 */
package com.adapter;

import android.content.Context;

import com.ads.config.AdCallback;
import com.ads.config.InterstitialAdConfig;
import com.ads.listener.InterstitialAdCallback;

/**
 * An interstitial that plays a video.
 */
public abstract class VideoInterstitialAdapterBase extends InterstitialAdapterBase {

    public VideoInterstitialAdapterBase(Context ctx, InterstitialAdConfig adPlatConfig, AdCallback adCallback,
                                        InterstitialAdCallback listener) {
        super(ctx, adPlatConfig, adCallback, listener);
    }
}
