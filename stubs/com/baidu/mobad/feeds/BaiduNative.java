package com.baidu.mobad.feeds;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import standin.StandIn;

/**
 * Stand-in for the Baidu ad SDK (an ad service): a native feed request that loads when it is
 * requested and answers with one native response for the placement, unless destroyed first.
 */
public class BaiduNative {

    private final String pid;

    private BaiduNativeNetworkListener listener;

    public BaiduNative(Context context, String pid, BaiduNativeNetworkListener networkListener) {
        this.pid = pid;
        listener = networkListener;
    }

    public void makeRequest() {
        StandIn.answerLoad(() -> {
            if (listener != null) {
                listener.onNativeLoad(Collections.singletonList(new NativeResponse(pid)));
            }
        }, error -> {
            if (listener != null) {
                listener.onNativeFail(NativeErrorCode.LOAD_AD_FAILED);
            }
        });
    }

    public void destroy() {
        listener = null;
    }

    public interface BaiduNativeNetworkListener {

        void onNativeLoad(List<NativeResponse> ads);

        void onNativeFail(NativeErrorCode code);
    }
}
