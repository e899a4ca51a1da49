/*
 * Lets a native adapter ask for several ads in one request. handle(timeOut, requestNum) stores the
 * count and then calls the base handle. The base handle calls startRequestAd(), which this class
 * overrides to pass the stored count to the subclass. The ads come back as a list through
 * NativeAdListener, filtered by takeResult like the other adapters.
 */
package com.adapter;

import android.content.Context;

import com.ads.config.AdCallback;
import com.ads.config.NativeAdConfig;
import com.ads.listener.NativeAdListener;

import java.util.List;

public abstract class NativeAdapterBase extends AdapterBase {

    private NativeAdListener listener;

    private int requestNum = 1;

    public NativeAdapterBase(Context ctx, NativeAdConfig adPlatConfig, AdCallback adCallback,
                             NativeAdListener listener) {
        super(ctx, adPlatConfig, adCallback);
        this.listener = listener;
    }

    /**
     * Asks for requestNum ads within the time limit.
     */
    public boolean handle(int timeOutMillis, int requestNum) {
        // Stored before handle because handle calls startRequestAd right away; a later handle(int)
        // reuses it, so after handle(5000, 3) it asks for 3 again.
        this.requestNum = requestNum;
        return handle(timeOutMillis);
    }

    @Override
    public boolean startRequestAd() {
        return startRequestAd(requestNum);
    }

    public abstract boolean startRequestAd(int requestNum);

    public void notifyRequestAdSuccess(List<NativeAdInfo> ads) {
        if (takeResult()) listener.onReceiveAdSuccess(this, ads);
    }

    public void notifyRequestAdFail(String error) {
        if (takeResult()) listener.onReceiveAdFailed(this, error);
    }

    public void notifyShowAd() {
        listener.onShowAd(this);
    }
}
