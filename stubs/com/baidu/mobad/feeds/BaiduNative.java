package com.baidu.mobad.feeds;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import standin.StandIn;

/**
 * Stand-in for the Baidu ad SDK (an ad service): a native feed request that loads when it is
 * made and answers with one native response for the placement.
 */
public class BaiduNative {

    private BaiduNativeNetworkListener listener;

    public BaiduNative(Context context, final String pid, BaiduNativeNetworkListener networkListener) {
        listener = networkListener;
        final String error = StandIn.takeLoadError();
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (error != null) {
                    listener.onNativeFail(NativeErrorCode.LOAD_AD_FAILED);
                } else {
                    List<NativeResponse> ads = Collections.singletonList(new NativeResponse(pid));
                    listener.onNativeLoad(ads);
                }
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
