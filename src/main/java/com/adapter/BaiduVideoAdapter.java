/*
 * Loads and shows a Baidu rewarded video through the shared video base. startRequestAd parses
 * "appId,pid" and works on the UI thread. On first use it creates a single RewardVideoAd and
 * initialises the SDK, and every request calls load on that ad. onVideoDownloadSuccess reports
 * success and sets isloaded, which isLoaded returns, and startShowAd then calls show. Closing the
 * video reports a reward and then a close. onResume and onPause forward to the ad when it exists.
 */
package com.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ads.config.AdCallback;
import com.ads.config.VideoAdConfig;
import com.ads.listener.RewardVideoListener2;
import com.ads.util.LogUtil;
import com.baidu.mobads.rewardvideo.RewardVideoAd;

public class BaiduVideoAdapter extends BaseVideoAdapter {
	// 当前版本Adpater类对应的ID
	public static final int ADPLAT_ID = 112;
	private static String TAG = ADPLAT_ID + "------Baidu Video ";
	private RewardVideoAd mRewardVideoAd;
	private long mTime;
	private boolean isloaded = false;
	public BaiduVideoAdapter(Context ctx,
			VideoAdConfig adPlatConfig, AdCallback adCallback,
			RewardVideoListener2 adListener) {
		super(ctx, adPlatConfig, adCallback, adListener);
	}

	@Override
	public boolean startRequestAd() {
		log("广告开始");
		// Cleared at each request so isLoaded stays false until the new video has downloaded.
		isloaded = false;
		String[] ids = adPlatConfig.adIdVals.split(",");
		if (ids.length < 2) {
			return false;
		}
		final String appId = ids[0];
		final String pid = ids[1];
		log("appid : " + appId);
		log("pid : " + pid);
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(pid)) {
			return false;
		}
		// Start time for the elapsed log in onVideoDownloadSuccess; for example, a logged 1500
		// means the download took 1.5 s.
		mTime = System.currentTimeMillis();
		((Activity) ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The ad object is reused across requests; only the first creation initialises the
				// SDK with this appId.
				if (mRewardVideoAd == null) {
					BaiduSdkManager.getInstance().init(ctx, appId);
					mRewardVideoAd = new RewardVideoAd((Activity) ctx, pid,
							videoListener);
				}
				mRewardVideoAd.load();
			}
		});
		// true means the load was scheduled; the result comes through videoListener.
		return true;
	}

	@Override
	public void startShowAd() {
		if (ctx == null || ((Activity) ctx).isFinishing()) {
			return;
		}
		((Activity) ctx).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mRewardVideoAd != null) {
					mRewardVideoAd.show();
				}
			}
		});

	}

	@Override
	public boolean isLoaded() {
		return isloaded;
	}

	RewardVideoAd.RewardVideoAdListener videoListener = new RewardVideoAd.RewardVideoAdListener() {

		@Override
		public void onAdShow() {
			// 视频广告展示
			log(" 展示广告");
			if (ctx == null || ((Activity) ctx).isFinishing()) {
				return;
			}
			notifyVideoStarted();
		}

		@Override
		public void onAdClick() {

			// 视频广告点击
			log(" 点击广告");
		}

		@Override
		public void onVideoDownloadSuccess() {
			// 视频缓存成功
			if (ctx == null || ((Activity) ctx).isFinishing()) {
				return;
			}
			log(" onVideoDownloadSuccess 请求成功  : "
					+ (System.currentTimeMillis() - mTime));
			// Success is notified before isloaded is set, so isLoaded read inside the success
			// callback still returns false.
			notifyRequestAdSuccess();
			isloaded = true;
		}

		@Override
		public void onVideoDownloadFailed() {
			if (ctx == null || ((Activity) ctx).isFinishing()) {
				return;
			}
			log(" onVideoDownloadFailed");
			notifyRequestAdFail("onVideoDownloadFailed");
		}

		@Override
		public void playCompletion() {
			// 视频播放完毕
			log(" playCompletion");
			notifyVideoCompleted();
		}

		@Override
		public void onAdClose(float playScale) {
			// 视频关闭
			log(" 关闭广告");
			// The reward is reported on every close regardless of playScale, always before the
			// close notification.
			notifyVideoRewarded("");
			notifyCloseVideoAd();
		}

		@Override
		public void onAdFailed(String reason) {
			if (ctx == null || ((Activity) ctx).isFinishing()) {
				return;
			}
			String msgError = " paramString : " + reason;
			log(" 请求失败 msg : " + msgError);
			notifyRequestAdFail(msgError);
		}

	};

	@Override
	public void onResume() {
		log("onResume");
		if (mRewardVideoAd != null) {
			mRewardVideoAd.resume();
		}
	}

	@Override
	public void onPause() {
		log("onPause");
		if (mRewardVideoAd != null) {
			mRewardVideoAd.pause();
		}
	}

	@Override
	public void onFinishClearCache() {
		isloaded = false;
		// Only drops the reference; the next startRequestAd then builds a new RewardVideoAd.
		if (mRewardVideoAd != null) {
			mRewardVideoAd = null;
		}
	}

	private void log(String message) {
		TAG = adPlatConfig.platId + "------Baidu Video ";
		LogUtil.LogDByDebug(TAG + message);
	}

	@Override
	public void requestTimeOut() {

	}

}
