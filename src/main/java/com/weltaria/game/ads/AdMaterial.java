/*
 * Describes one ad creative and keeps its daily and lifetime show counts in app preferences, under
 * keys built from the slot id and the creative id, so the same creative in two slots is counted
 * separately. canShow combines those counts with their limits and with whether the icon or
 * large-image file is already on disk. The file names come from the image URL through
 * CodecUtil.encodeName.
 */
package com.weltaria.game.ads;

import android.text.TextUtils;

import com.weltaria.common.UserApp;
import com.weltaria.common.utils.CodecUtil;
import com.weltaria.game.GameActHelper;

import java.io.File;
import java.util.List;

/***
 * Desc: 广告数据素材Model
 *
 */
public class AdMaterial {

	private String id;// 广告素材的标识
	private String actUrl;
	private String iconPath;// 图标路径
	private String imagePath;// 大图
	private List<String> urls;
	private int dayLimit;// 每天展示次数限制
	private int totalLimit;// 总的展示次数限制

	public void setDayLimit(int dayLimit) {
		this.dayLimit = dayLimit;
	}

	public void setTotalLimit(int totalLimit) {
		this.totalLimit = totalLimit;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setImagePath(String image) {
		this.imagePath = image;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setUrls(List<String> urls) {
		this.urls = urls;
	}

	public List<String> getUrls() {
		return urls;
	}

	public void setActUrl(String actUrl) {
		this.actUrl = actUrl;
	}

	public String getActUrl() {
		return actUrl;
	}

	/*
	 * 组装广告数据素材的唯一key值
	 */
	private String buildKey(String slotId) {
		// Example: slot "s1" and id "7" give "s1_7", which the callers extend to "s1_7_day_count"
		// and "s1_7_total".
		return "" + slotId + "_" + id;
	}

	/* 重置当前展示次数 */
	public void resetDayCount(String slotId) {
		String key = buildKey(slotId) + "_day_count";
		UserApp.curApp().setSharePrefParamIntValue(key, 0);
	}

	/* 展示次数+1 */
	public void incrementDayCount(String slotId) {
		int count = getDayCount(slotId) + 1;

		String key = buildKey(slotId) + "_day_count";
		UserApp.curApp().setSharePrefParamIntValue(key, count);

	}

	/* 获取每天展示次数 */
	public int getDayCount(String slotId) {
		String key = buildKey(slotId) + "_day_count";
		return UserApp.curApp().getSharePrefParamIntValue(key, 0);
	}

	/**
	 * 
	 * 判断当前广告素材是否可以展示：当天次数、总次数、资源是否都存在
	 * 
	 * @param materialType
	 *            0为图标，1为大图
	 * 
	 */
	public boolean canShow(String slotId, int materialType) {
		// 判断每天展示的次数
		int dayCount = getDayCount(slotId);
		log("每天次数限制，每天总次数:" + dayLimit + ""
				+ dayCount);

		// Counts start at 0, so a dayLimit of zero or less blocks every show.
		if (dayCount >= dayLimit) {
			return false;
		}

		if (exceedsTotal(slotId)) {
			return false;
		}

		// Assets are looked up in this slot's own subdirectory of the external cache path.
		String adDir = GameActHelper.getExternalCacheDirPathStatic()
				+ slotId + File.separator;

		if (!hasAssets(adDir, materialType)) {
			return false;
		}

		return true;
	}

	/* 判断总的展示次数是否超过 */
	private boolean exceedsTotal(String slotId) {
		int total = getTotalCount(slotId);
		log("" + totalLimit + ""
				+ total);
		// A totalLimit of zero or less disables the lifetime cap. Example: a limit of 3 with 3
		// recorded shows returns true.
		return totalLimit > 0 && total >= totalLimit;
	}

	public int getTotalCount(String slotId) {
		String key = buildKey(slotId) + "_total";
		return UserApp.curApp().getSharePrefParamIntValue(key, 0);

	}

	/* 展示次数+1 */
	public void incrementTotal(String slotId) {
		int count = getTotalCount(slotId) + 1;
		String key = buildKey(slotId) + "_total";
		UserApp.curApp().setSharePrefParamIntValue(key, count);
	}

	/* 资源是否都存在 */
	public boolean hasAssets(String dir, int materialType) {
		boolean iconExist = fileExists(dir, iconPath);
		boolean imageExist = fileExists(dir, imagePath);
		
		log("" + materialType + "类型广告素材，icon是否存在:" + iconExist + ",大图是否存在:" + imageExist);
		
		// Type 1 needs only the large image and type 0 only the icon; any other type passes
		// whatever files exist.
		return (materialType != 1 || imageExist)
				&& (materialType != 0 || iconExist);
	}

	/**
	 * Returns null if encoding the name throws; fileExists then catches the resulting failure and
	 * reports false.
	 */
	public String buildImagePath(String dir, String url) {
		String path = null;
		try {
			path = dir + CodecUtil.encodeName(url) + ".png";// 由url生成文件名
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * An empty or null URL counts as a missing file.
	 */
	public boolean fileExists(String dir, String url) {
		// 判断图片是否存在
		if (TextUtils.isEmpty(url)) {
			return false;
		}

		try {
			String filepath = buildImagePath(dir, url);
			File file = new File(filepath);
			if (file.exists()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public String toString() {
		return id + "";
	}

	private final void log(String message) {
		UserApp.LogD("",id +
				"" + message);
	}

}
