/*
 * Holds one ad slot's creatives and picks which to show, spacing shows by a minimum interval and
 * rotating by lowest daily count. refresh must run before pickMaterial: it loads the last show
 * time, stored as epoch seconds in an int. When the local calendar day has changed, it clears that
 * time and every creative's daily count. pickMaterial then saves the new show time and increments
 * both counters of the chosen creative.
 */
package com.weltaria.game.ads;

import android.content.Context;
import android.text.format.DateUtils;

import com.weltaria.common.UserApp;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Desc: 一个广告位所包含的所有广告对象,广告逻辑管理
 *
 */
public class AdSlot2 {

	public List<AdMaterial> materials;// 该广告位所有的广告素材列表

	public int minIntervalSec;// 展示的最小间隔时间（秒）

	public String slotId;// 当前广告位

	public int priority;

	/**
	 * Epoch seconds; 0 means never shown or cleared at a day change.
	 */
	private int lastShowTime;// 上一次广告展示的时间

	/**
	 * Kept in memory only; lets an icon request reuse the last pick while the interval has not yet
	 * passed.
	 */
	private AdMaterial lastShown;

	public AdSlot2(String slotId, int priority, int minIntervalSec,
			List<AdMaterial> materials) {
		this.slotId = slotId;
		this.priority = priority;
		this.minIntervalSec = minIntervalSec;
		this.materials = materials;
	}

	/**
	 * 读取上次展示时间，跨天时重置上次展示时间及各素材的当天展示次数
	 */
	public void refresh(Context context) {

		// 读取上次广告展示的时间
		String lastShowTimeKey = "" + slotId;
		lastShowTime = UserApp
				.curApp().getSharePrefParamIntValue(
						lastShowTimeKey + "_last_show_time", 0);

		// 获取间隔天数（按本地日期）
		long now = new Date().getTime(), last = lastShowTime * 1000L;
		TimeZone zone = TimeZone.getDefault();
		// Adding the zone offset before dividing by a day's milliseconds compares local calendar
		// dates. Example: a show at 23:50 and now 00:10 the next day gives 1 after twenty minutes.
		// A stored 0 always gives a large difference, which only rewrites zeros.
		int intervalDays = (int) ((now + zone.getOffset(now)) / DateUtils.DAY_IN_MILLIS
				- (last + zone.getOffset(last)) / DateUtils.DAY_IN_MILLIS);// 计算已经过去的天数

		if (intervalDays >= 1) {
			// 跨天了，重置
			log("");

			lastShowTime = 0;
			UserApp.curApp().setSharePrefParamIntValue(lastShowTimeKey +
					"_last_show_time", 0);
			// 清空当天展示次数
			if (materials != null && materials.size() > 0) {

				for (AdMaterial adMaterial : materials) {
					adMaterial.resetDayCount(slotId);// 清空当天的记录数据
				}
			}

		}

		log(String.format(Locale.ENGLISH, "更新广告信息,上一次展示时间："+"%d,  间隔天数:%d", lastShowTime,
				intervalDays));

	}

	/**
	 * 选择当前应该展示的广告内容
	 * 
	 * @param materialType
	 *            0为图标，1为大图
	 * 
	 */
	public AdMaterial pickMaterial(int materialType) {

		log("开始获取将要展示的广告");

		final int nowTime = (int) (new Date().getTime() / 1000);
		log("时间间隔限制, "+"最小间隔时间:" + minIntervalSec
				+ ",当前间隔时间:" + (nowTime - lastShowTime));

		// After a reset lastShowTime is 0, so this check passes at once.
		if (nowTime - lastShowTime >= minIntervalSec) {

			if (materials != null && materials.size() > 0) {

				log("广告每天展示次数升序排序结束【前前前】的广告列表");

				for (AdMaterial material : materials) {
					log(material.toString()+"当前展示次数:"
							+ material.getDayCount(slotId) + ""
							+ material.getTotalCount(slotId));
				}

				AdMaterial target = null;

				int index = -1;
				// Starting at 999 means a creative with 999 or more daily shows is never chosen;
				// on ties the earliest in the list wins. Example: showable counts [2,1,1] select
				// index 1.
				int min = 999;
				for (int i = 0; i < materials.size(); i++) {
					AdMaterial m = materials.get(i);
					int count = m.getDayCount(slotId);
					// canShow is evaluated only when the count beats the current minimum.
					if (count < min && m.canShow(slotId, materialType)) {
						min = count;
						index = i;
					}
				}

				if (index == -1 || index >= materials.size() || min == 999) {// 没筛选出可展示的
					target = null;
				} else {
					target = materials.get(index);
					target.incrementDayCount(slotId);// 选中后当日展示次数+1
					target.incrementTotal(slotId);// 选中后总展示次数+1
				}

				if (target != null) {
					lastShowTime = nowTime;// 记录最后一次显示时间

					String lastShowTimeKey = "" + slotId;

					UserApp
							.curApp().setSharePrefParamIntValue(
									lastShowTimeKey + "_last_show_time",
									lastShowTime);

					lastShown = target;

					log(target.toString()+"");

				}

				return target;
			} else {
				return null;
			}

		} else if (materialType == 0 && lastShown != null) {// 如果是图标直接展示上次的内容
			log("间隔时间未到，不展示广告");
			return lastShown;
		}
		return null;

	}

	private final void log(String message) {
		UserApp.LogD("",slotId
				+ ""+message);
	}

}
