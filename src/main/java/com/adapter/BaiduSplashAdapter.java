/*
 * Requests a Baidu splash ad that draws itself into rootView. startRequestAd parses "appId,pid",
 * initialises the SDK once and builds the SplashAd on the UI thread, handing it rootView and
 * splashListener. No separate load or show call is made here; results come only through
 * splashListener. onAdPresent reports success and show together, and onAdFailed reports failure.
 * Both are dropped after a timeout or while the activity is finishing, while dismiss and click are
 * always forwarded.
 */
package com.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ads.config.AdCallback;
import com.ads.config.SplashAdConfig;
import com.ads.listener.SplashAdCallback;
import com.ads.util.LogUtil;
import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;

public class BaiduSplashAdapter extends BaseSplashAdapter {
	// 当前版本Adpater类对应的ID
	public static final int ADPLAT_ID = 112;
	private static String TAG = ADPLAT_ID + "------Baidu Splash ";
	private SplashAd mSplashAd;

	public BaiduSplashAdapter(ViewGroup adContainer,
			Context context, SplashAdConfig adPlatConfig,
			AdCallback adCallback, SplashAdCallback adListener) {
		super(adContainer, context, adPlatConfig, adCallback, adListener);
	}

	/**
	 * 1, 请求广告
	 * @return
	 */
	@Override
	public boolean startRequestAd() {
		log("广告开始");
		// Expects "appId,pid"; fewer than two parts refuses the request.
		String[] ids = adPlatConfig.adIdVals.split(",");
		if (ids.length < 2) {
			return false;
		}
		String appId = ids[0];
		final String pid = ids[1];
		log("appid : " + appId);
		log("pid : " + pid);
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(pid)) {
			return false;
		}
		// ctx is cast to Activity here and in the listener, so an Activity context is required.
		if (ctx == null || ((Activity) ctx).isFinishing()) {
			return false;
		}
		BaiduSdkManager.getInstance().init(ctx, appId);
		((Activity) ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mSplashAd = new SplashAd(ctx,
						rootView, splashListener, pid);
			}
		});
		// true means construction was scheduled, not that an ad was received.
		return true;
	}

	/**
	 * 2, 开屏广告回调
	 */

	SplashAdListener splashListener = new SplashAdListener() {

		@Override
		public void onAdFailed(String reason) {
			if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
				// 超时返回
				return;
			}
			String msgError = " paramString : " + reason;
			log(" 请求失败 msg : " + msgError);
			notifyRequestAdFail(msgError);
		}

		@Override
		public void onAdPresent() {
			// A splash has no separate show step here, so being presented counts as both request
			// success and show.
			if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
				// 超时返回
				return;
			}
			log(" 请求成功  ：");
			notifyRequestAdSuccess();
			notifyShowAd();

		}

		@Override
		public void onAdDismissed() {
			log(" onAdDismissed");
			notifyCloseAd();
		}

		@Override
		public void onAdClick() {
			log(" onAdClick");
			notifyClickAd();
		}

		@Override
		public void onLpClosed() {
			log(" onLpClosed");
		}
	};

	/**
	 * 3, 当接收广告接口超时，你需要处理该方法
	 */
	@Override
	public void requestTimeOut() {
		log(" requestTimeOut");
		finish();
	}
	
	/**
	 * 4, 释放回调并销毁开屏广告
	 */
	@Override
	public void onFinishClearCache() {
		log(" onFinishClearCache  ");
		// Does nothing when the SplashAd was never created.
		if (mSplashAd != null) {
			mSplashAd.destroy();
		}
	}

	private void log(String message) {
		TAG = adPlatConfig.platId + "------Baidu Splash ";
		LogUtil.LogDByDebug(TAG + message);
	}

}
