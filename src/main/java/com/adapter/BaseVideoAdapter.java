/*
 * Connects a reward video adapter to RewardVideoListener2. Subclasses load and show the video and
 * report each stage here. Load results pass through takeResult, so results that arrive after the
 * time limit are dropped. Start, show, click, completion and reward are passed straight on. The
 * close is posted to the main-thread handler, delayed by getDelayBackTime.
 */
package com.adapter;

import android.content.Context;

import com.ads.config.AdCallback;
import com.ads.config.VideoAdConfig;
import com.ads.listener.RewardVideoListener2;

public abstract class BaseVideoAdapter extends AdapterBase {

    private RewardVideoListener2 listener;

    public BaseVideoAdapter(Context ctx, VideoAdConfig adPlatConfig, AdCallback adCallback,
                            RewardVideoListener2 listener) {
        super(ctx, adPlatConfig, adCallback);
        this.listener = listener;
    }

    public abstract boolean isLoaded();

    public abstract void startShowAd();

    /**
     * Milliseconds between the video's close and the host hearing of it.
     */
    public int getDelayBackTime() {
        // Zero still posts the close to the main looper, so the host hears of it after the current
        // task finishes rather than inside the caller.
        return 0;
    }

    public void notifyRequestAdSuccess() {
        if (takeResult()) listener.onVideoAdLoaded(this);
    }

    public void notifyRequestAdFail(String error) {
        if (takeResult()) listener.onVideoAdFailedToLoad(this, error);
    }

    public void notifyVideoStarted() {
        listener.onVideoStarted(this);
    }

    public void notifyShowAd() {
        listener.onVideoAdShown(this);
    }

    public void notifyClickAd() {
        listener.onVideoAdClicked(this);
    }

    public void notifyVideoCompleted() {
        listener.onVideoCompleted(this);
    }

    public void notifyVideoRewarded(String reward) {
        listener.onVideoRewarded(this, reward);
    }

    public void notifyCloseVideoAd() {
        // The close always reaches the host on the main thread, even when it is reported from
        // another thread; a subclass returning 500 delays it by half a second.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onVideoAdClosed(BaseVideoAdapter.this);
            }
        }, getDelayBackTime());
    }
}
