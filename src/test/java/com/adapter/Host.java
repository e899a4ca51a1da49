/*
 * Records every callback from the interstitial, splash, banner, video and native adapter
 * interfaces as a short word in one ordered list, so a test can compare a whole callback sequence
 * as a single string. Callbacks of the different ad types map to a shared vocabulary: "success",
 * "failed " followed by the error, "show", "click" and "close". Video adds "started", "completed"
 * and "rewarded". One expected string can therefore serve several adapters. The native success
 * callback also keeps the delivered ads so a test can inspect them.
 */
package com.adapter;

import com.ads.listener.BannerAdListener;
import com.ads.listener.InterstitialAdCallback;
import com.ads.listener.NativeAdListener;
import com.ads.listener.RewardVideoListener2;
import com.ads.listener.SplashAdCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The mediation layer's part: records what each adapter reports.
 */
final class Host implements InterstitialAdCallback, SplashAdCallback, BannerAdListener, RewardVideoListener2,
        NativeAdListener {

    /**
     * A CopyOnWriteArrayList lets adapters add entries from whatever thread they report on while a
     * test reads or clears the list; entries keep the order of the calls.
     */
    final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * Stays null until a native success arrives; each later success replaces it with that call's
     * list.
     */
    List<NativeAdInfo> nativeAds;

    public void onReceiveAdSuccess(InterstitialAdapterBase adapter) { calls.add("success"); }
    public void onReceiveAdFailed(InterstitialAdapterBase adapter, String error) { calls.add("failed " + error); }
    public void onShowAd(InterstitialAdapterBase adapter) { calls.add("show"); }
    public void onClickAd(InterstitialAdapterBase adapter) { calls.add("click"); }
    public void onCloseAd(InterstitialAdapterBase adapter) { calls.add("close"); }

    public void onReceiveAdSuccess(BaseSplashAdapter adapter) { calls.add("success"); }
    public void onReceiveAdFailed(BaseSplashAdapter adapter, String error) { calls.add("failed " + error); }
    public void onShowAd(BaseSplashAdapter adapter) { calls.add("show"); }
    public void onClickAd(BaseSplashAdapter adapter) { calls.add("click"); }
    public void onCloseAd(BaseSplashAdapter adapter) { calls.add("close"); }

    public void onReceiveAdSuccess(BannerAdapterBase adapter) { calls.add("success"); }
    public void onReceiveAdFailed(BannerAdapterBase adapter, String error) { calls.add("failed " + error); }
    public void onShowAd(BannerAdapterBase adapter) { calls.add("show"); }
    public void onClickAd(BannerAdapterBase adapter) { calls.add("click"); }
    public void onCloseAd(BannerAdapterBase adapter) { calls.add("close"); }

    /**
     * A video load is recorded as "success", like the other types, so a check that the first entry
     * is "success" also holds for video adapters.
     */
    public void onVideoAdLoaded(BaseVideoAdapter adapter) { calls.add("success"); }
    public void onVideoAdFailedToLoad(BaseVideoAdapter adapter, String error) { calls.add("failed " + error); }
    public void onVideoStarted(BaseVideoAdapter adapter) { calls.add("started"); }
    public void onVideoAdShown(BaseVideoAdapter adapter) { calls.add("show"); }
    public void onVideoAdClicked(BaseVideoAdapter adapter) { calls.add("click"); }
    public void onVideoCompleted(BaseVideoAdapter adapter) { calls.add("completed"); }
    /**
     * The reward value itself is dropped; only the fact that a reward was given is recorded.
     */
    public void onVideoRewarded(BaseVideoAdapter adapter, String reward) { calls.add("rewarded"); }
    public void onVideoAdClosed(BaseVideoAdapter adapter) { calls.add("close"); }

    public void onReceiveAdSuccess(NativeAdapterBase adapter, List<NativeAdInfo> ads) {
        calls.add("success");
        nativeAds = ads;
    }
    public void onReceiveAdFailed(NativeAdapterBase adapter, String error) { calls.add("failed " + error); }
    public void onShowAd(NativeAdapterBase adapter) { calls.add("show"); }
}
