/*
 * Holds the ad slot configuration parsed from a JSON object keyed by slot id, and keeps the
 * on-disk image cache in step with it. loadConfig rebuilds the slot list. checkVersionUpdates
 * compares each slot against an int stored in shared preferences and empties that slot's cache
 * folder when the stored value is lower. downloadMissingImages then queues every icon or picture
 * that has no local file. refreshConfig runs these three in that order when the online JSON
 * changes state, and the lookup methods read the same slot list.
 */
package com.weltaria.game.ads;

import android.content.Context;
import android.text.TextUtils;

import com.weltaria.common.UserApp;
import com.weltaria.game.GameActHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdConfigManager {

    /**
     * Last JSON string handed to loadConfig, possibly empty; refreshConfig tests it for emptiness
     * to tell whether ads were on before this call.
     */
    private String configJson;

    private Context context;
    private List<AdSlot2> slots;
    /**
     * Read once at construction; slot folders are built by appending the slot id straight onto it,
     * so it is expected to end with a separator.
     */
    private String cacheDir;

    public AdConfigManager(Context context) {
        this.context = context;
        slots = new ArrayList<AdSlot2>();
        this.cacheDir = GameActHelper.getExternalCacheDirPathStatic();
    }

    public void loadConfig(String jsonParams) {
        logDebug("开始解析配置");
        // Stored before the empty check, so an empty argument still overwrites the saved string
        // while leaving the existing slots untouched.
        configJson = jsonParams;
        if (configJson == null || configJson.length() == 0)
            return;
        slots.clear();

        // Any missing key or wrong type throws and ends the whole loop, leaving only the slots
        // parsed before the bad one in the list.
        try {
            JSONObject rootObj = new JSONObject(configJson);
            Iterator<String> it = rootObj.keys();
            while (it.hasNext()) {
                String slotId = it.next();

                JSONObject slotObj = rootObj.getJSONObject(slotId);
                int version = slotObj.getInt("verion"); // 版本号,用于控制缓存更新
                int dayLimit = slotObj.getInt("day_count"); // 单日展示次数限制
                int switchInterval = slotObj.getInt("show_interval"); // 切换时间，秒

                List<AdMaterial> materials = new ArrayList<AdMaterial>();
                JSONArray adsArray = slotObj.getJSONArray("list");
                String posLog = slotId + "广告位，广告列表";
                if (adsArray != null && adsArray.length() > 0) {
                    for (int i = 0; i < adsArray.length(); i++) {
                        JSONObject adItemObj = adsArray.getJSONObject(i);
                        AdMaterial ad = new AdMaterial();
                        ad.setId(adItemObj.getString("title"));
                        ad.setIconPath(adItemObj.getString("icon"));
                        ad.setImagePath(adItemObj.getString("pic"));
                        // Every material in a slot gets the slot-level daily limit, while the
                        // total limit comes from each item itself.
                        ad.setDayLimit(dayLimit);
                        ad.setTotalLimit(adItemObj.getInt("total"));
                        List<String> urls = new ArrayList<String>();
                        JSONArray dpArray = adItemObj.getJSONArray("dpUrl");
                        if (dpArray != null && dpArray.length() > 0) {
                            for (int j = 0; j < dpArray.length(); j++) {
                                urls.add(dpArray.getString(j));
                            }
                        }
                        ad.setUrls(urls);
                        ad.setActUrl(adItemObj.getString("actUrl"));
                        materials.add(ad);
                        posLog = posLog + "," + ad.toString();
                    }
                }
                // A slot is added even when its list is empty; hasAdsForPosition then reports it
                // as having no ads.
                slots.add(new AdSlot2(slotId, version, switchInterval,
                        materials));

                logDebug(posLog);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * 更新配置，如果配置有变更则返回true，否则false
     */
    public boolean refreshConfig(String jsonParams, String slotId) {
        // Three cases. Ads were on and the online value is now empty. Ads were off and the online
        // value is now set. Anything else, including both empty or both set. The first two always
        // report a change; the last reports one only when the requested slot's stored number rose.
        if (!TextUtils.isEmpty(configJson) && TextUtils.isEmpty(jsonParams)) {
            // 本地有参数，在线参数为空表示要关闭广告
            configJson = null;
            this.slots.clear();

            logDebug("本地参不为空，在线配置参数为空,关闭广告");
            return true;
        } else if (TextUtils.isEmpty(configJson)
                && !TextUtils.isEmpty(jsonParams)) {
            // 本地无参数, 加载在线参数
            loadConfig(jsonParams);
            checkVersionUpdates(slotId);
            downloadMissingImages();
            logDebug("本地参数为空，在线配置参数不为空,打开广告");
            return true;
        } else {
            // 重新解析在线参数
            loadConfig(jsonParams);
            // 检查版本号是否有更新
            if (checkVersionUpdates(slotId)) {
                downloadMissingImages();
                logDebug(slotId + "广告位，版本号有更新。");
                return true;
            }
        }
        // Reached when no update was found, including when both strings are empty: loadConfig then
        // returns early and checkVersionUpdates finds nothing new.
        return false;
    }

    /**
     * 比较本地与在线版本号，版本号更新时清除该广告位的缓存；指定广告位有更新则返回true.
     */
    public boolean checkVersionUpdates(String slotId) {
        boolean updates = false;
        if (slots != null && slots.size() > 0) {
            for (AdSlot2 slot : slots) {
                slot.refresh(context);
                // 读取本地保存的版本号
                int savedVersion = UserApp.curApp().getSharePrefParamIntValue(
                        "dbt_icon_ads_" + slot.slotId,
                        0);
                logDebug(slot.slotId + "广告位，本地版本号：" + savedVersion
						+ ",在线版本号：" + slot.minIntervalSec);
                // The stored value defaults to 0, so a slot seen for the first time counts as
                // updated whenever its online number is above 0. Example: with stored 2 and online
                // 3, the preference becomes 3, the slot's cached files are removed, and true is
                // returned only if this is the slot asked for. Other slots are updated silently,
                // and an empty id, as init passes, updates all of them without ever returning
                // true.
                if (savedVersion < slot.minIntervalSec) {
                    UserApp.curApp()
                            .setSharePrefParamIntValue(
                                    "dbt_icon_ads_"
                                            + slot.slotId,
                                    slot.minIntervalSec);
                    File adDir = new File(cacheDir + slot.slotId);
                    // Clearing the folder makes downloadMissingImages fetch this slot's images
                    // again under the new number.
                    deleteRecursively(adDir);
                    if (slotId.equals(slot.slotId)) {
                        updates = true;
                    }
                }
            }
        }
        return updates;
    }

    /**
     * 下载本地缺失的广告图片
     */
    public void downloadMissingImages() {
        // Each entry pairs the local target path with the configured icon or pic value, collected
        // across all slots so one downloader handles the whole batch.
        List<String[]> uriList = new ArrayList<String[]>();
        for (AdSlot2 slot : slots) {
            List<AdMaterial> materials = slot.materials;
            if (materials != null && materials.size() > 0) {
                String adImgPath = "";
                for (AdMaterial ad : materials) {
                    // Caught per material, so one bad entry does not stop the rest of the list.
                    try {
                        adImgPath = cacheDir + slot.slotId + File.separator;
                        if (!TextUtils.isEmpty(ad.getIconPath())
                                && !ad.fileExists(adImgPath, ad.getIconPath())) {
                            uriList.add(new String[]{ad.buildImagePath(adImgPath, ad.getIconPath()), ad.getIconPath()});
                        }
                        if (!TextUtils.isEmpty(ad.getImagePath())
                                && !ad.fileExists(adImgPath, ad.getImagePath())) {
                            uriList.add(new String[]{ad.buildImagePath(adImgPath, ad.getImagePath()), ad.getImagePath()});
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        // No downloader is created when everything is already on disk.
        if (uriList.size() > 0) {
            new ImageDownloader(context).download(uriList);
        }
    }

    /**
     * Deletes every file under the given path at any depth; directories are emptied but not
     * themselves deleted.
     */
    private void deleteRecursively(File file) {
        if (file == null || !file.exists())
            return;
        if (file.isFile()) {
            file.delete();
        } else {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File f : files) {
                    if (f.isDirectory()) {
                        deleteRecursively(f);
                    } else {
                        f.delete();
                    }
                }
            }
        }
    }

    public boolean hasAdsForPosition(String position) {
        if (slots == null || slots.size() == 0)
            return false;
        for (AdSlot2 slot : slots) {
            // True only for a slot with at least one material; a slot id that is configured but
            // has an empty list counts as no ads.
            if (position.equals(slot.slotId) && slot.materials != null
                    && slot.materials.size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the pick from the first slot whose id matches, or null when no slots are loaded or
     * none match. displayType is passed through for the slot to choose with.
     */
    public AdMaterial getAdItem(String position, int displayType) {
        if (slots == null || slots.size() == 0) {
            return null;
        }
        for (AdSlot2 slot : slots) {
            if (position.equals(slot.slotId)) {
                return slot.pickMaterial(displayType);
            }
        }
        return null;
    }

    private final static void logDebug(String message) {
        UserApp.LogD("DBT-IconAdsView", message);
    }
}
