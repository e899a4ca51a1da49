package com.ads.listener;

import com.adapter.NativeAdInfo;
import com.adapter.NativeAdapterBase;

import java.util.List;

/**
 * How the mediation layer hears a native adapter.
 */
public interface NativeAdListener {

    /**
     * The ads list arrives as the adapter built it; it is called only within the time limit.
     */
    void onReceiveAdSuccess(NativeAdapterBase adapter, List<NativeAdInfo> ads);

    void onReceiveAdFailed(NativeAdapterBase adapter, String error);

    void onShowAd(NativeAdapterBase adapter);
}
