package com.ads.listener;

import com.adapter.BannerAdapterBase;

/**
 * How the mediation layer hears a banner adapter.
 */
public interface BannerAdListener {

    /**
     * The adapter passes itself, so one listener can tell several adapters apart.
     */
    void onReceiveAdSuccess(BannerAdapterBase adapter);

    void onReceiveAdFailed(BannerAdapterBase adapter, String error);

    void onShowAd(BannerAdapterBase adapter);

    void onClickAd(BannerAdapterBase adapter);

    void onCloseAd(BannerAdapterBase adapter);
}
