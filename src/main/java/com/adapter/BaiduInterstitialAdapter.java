/*
 * Wraps the Baidu interstitial for the shared interstitial base. startRequestAd parses
 * "appId,pid", initialises the SDK once, and on the UI thread creates and loads an InterstitialAd
 * bound to mInterstitialAdListener. onAdReady reports success and onAdFailed reports failure, and
 * both are ignored after a timeout or while the activity is finishing. startShowAd shows only when
 * the SDK says the ad is ready. onFinishClearCache destroys the ad on the UI thread and clears the
 * reference that isLoaded checks.
 */
package com.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ads.config.AdCallback;
import com.ads.config.InterstitialAdConfig;
import com.ads.listener.InterstitialAdCallback;
import com.ads.util.LogUtil;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;

public class BaiduInterstitialAdapter extends InterstitialAdapterBase {
	// 当前版本Adpater类对应的ID
	public static final int ADPLAT_ID = 112;
	private static String TAG = ADPLAT_ID + "------Baidu Interstitial ";
	// 百度的插屏广告对象
	InterstitialAd mInterstitialAd;

	public BaiduInterstitialAdapter(Context ctx,
			InterstitialAdConfig adPlatConfig, AdCallback adCallback,
			InterstitialAdCallback adListener) {
		super(ctx, adPlatConfig, adCallback, adListener);
	}

	@Override
	public boolean startRequestAd() {
		log("---开启请求广告");
		// Expects "appId,pid"; fewer than two parts refuses the request.
		String[] ids = adPlatConfig.adIdVals.split(",");
		if (ids.length < 2) {
			return false;
		}
		String appId = ids[0];
		final String pid = ids[1];
		log("appid : " + appId);
		log(" pid : " + pid);

		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(pid)) {
			return false;
		}

		// The Activity cast here and below requires the adapter to be built with an Activity.
		if (ctx == null || ((Activity) ctx).isFinishing()) {
			return false;
		}
		BaiduSdkManager.getInstance().init(ctx, appId);
		((Activity) ctx).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Exceptions from creating or loading are only logged, and no failure callback is
				// sent for them.
				try {
					mInterstitialAd = new InterstitialAd(ctx, pid);
					mInterstitialAd.setListener(mInterstitialAdListener);
					mInterstitialAd.loadAd();// 启动请求广告
				} catch (Exception e) {
					log("startRequestAd e : " + e.getMessage());
				}
			}
		});

		// true means the load was scheduled; readiness is reported later through onAdReady.
		return true;
	}

	@Override
	public void startShowAd() {
		log("startShowAd");
		if (ctx == null || ((Activity) ctx).isFinishing()) {
			return;
		}
		((Activity) ctx).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					// When the ad is not ready yet, nothing is shown and no callback is sent.
					if (mInterstitialAd.isAdReady()) {
						mInterstitialAd.showAd((Activity) ctx);
					}
				} catch (Exception e) {
					log("startShowAd e : " + e.getMessage());
				}
			}
		});
	}

	@Override
	public boolean isLoaded() {
		// Null before the first request and after onFinishClearCache, so isLoaded is false in both
		// cases.
		if (mInterstitialAd != null && mInterstitialAd.isAdReady()) {
			return true;
		}
		return false;
	}

	/**
	 * 百度插屏广告状态监听类实现
	 */
	private InterstitialAdListener mInterstitialAdListener = new InterstitialAdListener() {

		@Override
		public void onAdPresent() {
			// 广告展示时回调
			log("onAdPresent");
			notifyShowAd();
		}

		@Override
		public void onAdClick(InterstitialAd ad) {
			// 广告被点击时回调
			log("onAdClick");
			notifyClickAd();
		}

		@Override
		public void onAdFailed(String status) {
			// 广告失败时回调，status为失败原因
			if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
				return;
			}
			log("onAdFailed:" + status);
			notifyRequestAdFail(status);
		}

		@Override
		public void onAdDismissed() {
			// 广告关闭时回调
			log("onAdDismissed");
			notifyCloseAd();
		}

		@Override
		public void onAdReady() {
			// 广告缓存完毕时回调
			if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
				// 超时返回
				return;
			}
			log("onAdReady");
			// Success here means the ad is cached and startShowAd can display it.
			notifyRequestAdSuccess();
		}
	};

	/**
	 * 1, 当接收广告接口超时，你需要处理该方法
	 */
	@Override
	public void requestTimeOut() {
		log(" 请求超时");
		finish();
	}

	/**
	 * 6, 销毁插屏广告
	 */
	@Override
	public void onFinishClearCache() {
		if (ctx == null || ((Activity) ctx).isFinishing()) {
			return;
		}
		((Activity) ctx).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					log(" onFinishClearCache interAd : " + mInterstitialAd);
					if (mInterstitialAd != null) {
						// Nulling after destroy makes isLoaded false and means a second clear
						// finds nothing to destroy.
						mInterstitialAd.destroy();
						mInterstitialAd = null;
					}
				} catch (Exception e) {
					log("onFinishClearCache e : " + e);
					log("onFinishClearCache e : " + e.getMessage());
				}
			}
		});
	}

	private void log(String message) {
		TAG = adPlatConfig.platId + "------Baidu Interstitial ";
		LogUtil.LogDByDebug(TAG + message);
	}

}
