/*
 * The eight calls BaseVideoAdapter makes. Loaded and failed-to-load reach the host only before the
 * time limit runs out. Closed always arrives posted on the main thread, after getDelayBackTime
 * milliseconds.
 */
package com.ads.listener;

import com.adapter.BaseVideoAdapter;

/**
 * How the mediation layer hears a reward video adapter.
 */
public interface RewardVideoListener2 {

    void onVideoAdLoaded(BaseVideoAdapter adapter);

    void onVideoAdFailedToLoad(BaseVideoAdapter adapter, String error);

    void onVideoStarted(BaseVideoAdapter adapter);

    void onVideoAdShown(BaseVideoAdapter adapter);

    void onVideoAdClicked(BaseVideoAdapter adapter);

    void onVideoCompleted(BaseVideoAdapter adapter);

    void onVideoRewarded(BaseVideoAdapter adapter, String reward);

    void onVideoAdClosed(BaseVideoAdapter adapter);
}
