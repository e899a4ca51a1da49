/*
 * Fetches Baidu feed ads and turns each NativeResponse into a NativeAdInfo for the shared native
 * base. startRequestAd parses "appId,pid", initialises the SDK once and calls makeRequest on a
 * BaiduNative bound to nativeAdListener, with no UI-thread hop or Activity cast. When ads load, a
 * null or empty list counts as a failure. Otherwise addAdInfo builds a content map for each ad and
 * passes the whole list to notifyRequestAdSuccess. Each resulting NativeAdInfo calls notifyShowAd
 * when the host reports its view as shown.
 */
package com.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.ads.config.AdCallback;
import com.ads.config.NativeAdConfig;
import com.ads.listener.NativeAdListener;
import com.ads.util.LogUtil;
import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BaiduNativeAdapter extends NativeAdapterBase {
	// 当前版本Adpater类对应的ID
	public static final int ADPLAT_ID = 112;
	private static String TAG = ADPLAT_ID + "------Baidu Native ";
	// 百度的Native信息流广告对象
	private BaiduNative mBaiduNative;
 
	public BaiduNativeAdapter(Context ctx,
			NativeAdConfig adPlatConfig, AdCallback adCallback,
			NativeAdListener adListener) {
		super(ctx, adPlatConfig, adCallback, adListener);
	}

	/**
	 * 1. 请求广告
	 * @param requestNum 要请求广告的数量
	 * @return
	 */
	@Override
	public boolean startRequestAd(int requestNum) {
		log("广告开始");
		// Expects "appId,pid"; with fewer than two parts no request is made and false is returned.
		String[] ids = adPlatConfig.adIdVals.split(",");
		if (ids.length < 2) {
			return false;
		}
		String appId = ids[0];
		String pid = ids[1];
		log("appid : " + appId);
		log("pid : " + pid);
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(pid)) {
			return false;
		}
		BaiduSdkManager.getInstance().init(ctx, appId);
		// Results arrive only through nativeAdListener.
		mBaiduNative = new BaiduNative(ctx, pid, nativeAdListener);
		mBaiduNative.makeRequest();
		// true means makeRequest was issued; results come back through nativeAdListener.
		return true;
	}

	/**
	 * 2. 百度Native信息流广告 请求成功、失败的接口实现
	 */
	BaiduNative.BaiduNativeNetworkListener nativeAdListener = new BaiduNative.BaiduNativeNetworkListener() {

		@Override
		public void onNativeLoad(List<NativeResponse> ads) {
			// Results arriving after a timeout are dropped silently.
			if (isTimeOut) {
				return;
			}
			// A null or empty list is treated as failure, so success always carries at least one
			// ad.
			if (ads == null || ads.size() == 0) {
				log(" ad is null request failed");
				notifyRequestAdFail(" request failed");
				return;
			}
			log(" 请求成功  refs.size() : " + ads.size());

			notifyRequestAdSuccess(addAdInfo(ads));

		}

		@Override
		public void onNativeFail(NativeErrorCode code) {
			if (isTimeOut) {
				return;
			}
			// The message uses the enum constant's name, so a code X is reported as "code : X".
			String msgError = "code : " + code.name();
			log(" 请求失败 msg : " + msgError);
			notifyRequestAdFail(msgError);
		}
	};

	/**
	 * 百度格式化广告返回广告信息
	 * @param responses
	 * @return
	 */
	private List<NativeAdInfo> addAdInfo(List<NativeResponse> responses) {
		// Keeps the SDK's order, one NativeAdInfo per response.
		List<NativeAdInfo> adInfos = new ArrayList<NativeAdInfo>();
		for (NativeResponse ref : responses) {
			log(" 请求成功  ref.getTitle() : " + ref.getTitle());
			log(" 请求成功  ref.getDesc() : " + ref.getDesc());
			log(" 请求成功  ref.getImageUrl() : " + ref.getImageUrl());
			log(" 请求成功  ref.getIconUrl() : " + ref.getIconUrl());
			log(" 请求成功  ref.getBrandName() : " + ref.getBrandName());
			log(" 请求成功  ref.getAdLogoUrl() : " + ref.getAdLogoUrl());
			log(" 请求成功  ref.getBaiduLogoUrl() : " + ref.getBaiduLogoUrl());
			log(" 请求成功  ref.isDownloadApp() : " + ref.isDownloadApp());

			NativeAdInfo nativeAdsInfo = new NativeAdInfo(
					new NativeAdInfo.NativeAdInfoListener() {

						@Override
						public void onShowNativeAd(View view) {
							// A show is notified when the host displays the view; clicks are only
							// logged, and removal does nothing.
							log("DAUNativeAdsInfoListener onShowNativeAd : ");
							notifyShowAd();
						}

						@Override
						public void onRemoveNativeAd(View view) {

						}

						@Override
						public void onClickNativeAd(View view) {
							log("DAUNativeAdsInfoListener onClickNativeAd : ");
						}
					});
			// These keys are what the host reads: title, sub_title, img_url and icon_url come from
			// the response, while ration_name and company are fixed; brand and logo values are
			// logged but not copied.
			HashMap<String, Object> mapInfo = new HashMap<String, Object>();
			mapInfo.put("ration_name", "百度");
			mapInfo.put("title", ref.getTitle());
			mapInfo.put("sub_title", ref.getDesc());
			mapInfo.put("img_url", ref.getImageUrl());
			mapInfo.put("icon_url", ref.getIconUrl());
			mapInfo.put("company", "Baidu");
			nativeAdsInfo.setContent(mapInfo);
			adInfos.add(nativeAdsInfo);
		}
		return adInfos;
	}

	/**
	 * 3. 当接收广告接口超时，你需要处理该方法
	 */
	@Override
	public void requestTimeOut() {
		log(" requestTimeOut");
		finish();
	}

	
	/**
	 * 4, 释放回调并销毁广告对象
	 */
	@Override
	public void onFinishClearCache() {
		// Does nothing before the first request; the reference is kept after destroy.
		if (mBaiduNative != null) {
			mBaiduNative.destroy();
		}
	}

	private void log(String message) {
		TAG = adPlatConfig.platId + "------Baidu Native ";
		LogUtil.LogDByDebug(TAG + message);
	}

}
