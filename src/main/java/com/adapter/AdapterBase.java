package com.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ads.config.AdCallback;
import com.ads.config.AdPlatConfig;

/**
 * What every adapter shares: the mediation layer asks for an ad with a time limit through
 * handle; when no result has come in time, isTimeOut is set and requestTimeOut is called, and a
 * later result is dropped.
 */
public abstract class AdapterBase {

    public Context ctx;

    public AdPlatConfig adPlatConfig;

    public AdCallback adCallback;

    /**
     * Set by the time limit task on the main thread; volatile so that a result arriving on another
     * thread sees it.
     */
    public volatile boolean isTimeOut = false;

    protected final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Runs once per started request when no result arrived within the limit.
     */
    private final Runnable timeOutTask = new Runnable() {
        @Override
        public void run() {
            isTimeOut = true;
            requestTimeOut();
        }
    };

    protected AdapterBase(Context ctx, AdPlatConfig adPlatConfig, AdCallback adCallback) {
        this.ctx = ctx;
        this.adPlatConfig = adPlatConfig;
        this.adCallback = adCallback;
    }

    /**
     * Starts a request; false when the adapter could not start one.
     */
    public boolean handle(int timeOutMillis) {
        // The flag is cleared and the old timer removed first, so a second handle starts a fresh
        // limit.
        isTimeOut = false;
        handler.removeCallbacks(timeOutTask);
        boolean started = startRequestAd();
        // A request that did not start gets no time limit and therefore no requestTimeOut.
        if (started) {
            handler.postDelayed(timeOutTask, timeOutMillis);
        }
        return started;
    }

    /**
     * True when a request's result may still go to the host; the time limit then stops.
     */
    protected boolean takeResult() {
        if (isTimeOut) {
            return false;
        }
        // Removing the timer here keeps requestTimeOut from firing after a result that came in
        // time.
        handler.removeCallbacks(timeOutTask);
        return true;
    }

    /**
     * Ends the adapter's work and clears it.
     */
    public void finish() {
        // Removed before the clear, so the timer cannot fire into an adapter that has already been
        // cleared.
        handler.removeCallbacks(timeOutTask);
        onFinishClearCache();
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public abstract boolean startRequestAd();

    public abstract void requestTimeOut();

    public abstract void onFinishClearCache();
}
