package com.adapter;

import android.view.View;

import java.util.HashMap;

/**
 * One native ad: its content for the host to lay out, and the show, click and removal that the
 * host reports back through it.
 */
public class NativeAdInfo {

    private final NativeAdInfoListener listener;

    /**
     * Null until setContent is called; the map passed in is held as is.
     */
    private HashMap<String, Object> content;

    public NativeAdInfo(NativeAdInfoListener listener) {
        this.listener = listener;
    }

    public void setContent(HashMap<String, Object> content) {
        this.content = content;
    }

    public HashMap<String, Object> getContent() {
        return content;
    }

    /**
     * Each report is handed straight to the listener along with the host's view.
     */
    public void onShowedAd(View view) {
        listener.onShowNativeAd(view);
    }

    public void onClickAd(View view) {
        listener.onClickNativeAd(view);
    }

    public void onRemoveAd(View view) {
        listener.onRemoveNativeAd(view);
    }

    public interface NativeAdInfoListener {

        void onShowNativeAd(View view);

        void onRemoveNativeAd(View view);

        void onClickNativeAd(View view);
    }
}
