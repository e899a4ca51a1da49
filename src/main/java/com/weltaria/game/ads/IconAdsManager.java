/*
 * Process-wide entry point the game calls to show and remove icon ads inside a given FrameLayout.
 * init must run first: it reads the online config under a fixed key, loads it, clears the caches
 * of slots whose stored number rose and queues image downloads. Each showIcon checks the online
 * config again, skips showing when it changed, then builds an IconAdView and attaches it on the UI
 * thread. Icons get an integer handle for removeIcon; large pictures do not.
 */
package com.weltaria.game.ads;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.net.NetworkUtil;
import com.weltaria.game.GameActHelper;
import com.weltaria.game.feed.AdPosition;

import java.io.File;

public class IconAdsManager {
    /**
     * Created lazily by getInstance under lock; all callers share this one manager.
     */
    private static IconAdsManager instance = null;
    private static Object lock = new Object();

    private Activity activity;
    private FrameLayout container = null;
    /**
     * Maps the handles returned by showIcon to their icon views. It is recreated by every init, so
     * handles from an earlier init are no longer found.
     */
    private SparseArray<IconAdView> iconViews = null;

    private AdConfigManager configManager = null;

    private boolean initialized = false;

    /**
     * Static and never reset, so handles keep growing across init calls; the first is 1, which
     * leaves 0 free to mean not shown.
     */
    private static int nextId = 0;

    public static IconAdsManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new IconAdsManager();
                }
            }
        }
        return instance;
    }

    public void init(Activity activity, FrameLayout container) {
        // Set false at the start and true only after downloads are queued, so showIcon returns 0
        // until this whole sequence has finished.
        initialized = false;
        this.activity = activity;
        this.container = container;
        iconViews = new SparseArray<IconAdView>();

        String jsonParams = BaseActivityHelper
                .getOnlineConfigParams("DBTNewFeedIconInfo");

        configManager = new AdConfigManager(activity.getApplication());
        configManager.loadConfig(jsonParams);
        // An empty slot id matches no slot, so only the cache clearing and stored numbers matter
        // here, and the result is ignored.
        configManager.checkVersionUpdates("");
        configManager.downloadMissingImages();
        initialized = true;

    }

    public int showIcon(final String positionId, final int displayType, int x,
                        int y, int w, int h) {
        logDebug("游戏调用：加载并展示" + positionId + "广告位,类型为:" + displayType + ",位置为:"
                + x + "," + y + "," + w + "," + h);
        if (!initialized) {
            logDebug("未初始化，不能展示");
            return 0;
        }

        // 检查在线配置是否变更
        String jsonParams = BaseActivityHelper
                .getOnlineConfigParams("DBTNewFeedIconInfo");
        // Any change, including ads being switched off, skips this call; the next call sees the
        // refreshed state.
        if (configManager.refreshConfig(jsonParams, positionId)) {
            logDebug("广告配置变更，本次不展示");
            return 0;
        }

        // Same folder that downloadMissingImages fills for this slot.
        String adsImageDir = GameActHelper.getExternalCacheDirPathStatic() + positionId + File.separator;
        if (!canShow(positionId, displayType)) {
            logDebug("条件不符合，不允许展示");
            return 0;
        }

        AdMaterial ad = configManager.getAdItem(positionId, displayType);
        if (ad != null) {
            final IconAdView view = new IconAdView(activity, displayType);
            // The view is built and its images decoded on the calling thread; only attaching it to
            // the container is posted to the UI thread.
            if (view.show(ad, new AdPosition(positionId, x, y, w, h), adsImageDir)) {
                logDebug(positionId + "广告位，" + ad.toString() + "展示成功");

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT);
                        container.addView(view, params);
                    }
                });

                // Only icons get a handle; a shown large picture still returns 0 and is taken down
                // by its own close button.
                if (displayType == 0) {
                    nextId++;
                    iconViews.put(nextId, view);
                    return nextId;
                }
            }
        } else {
            logDebug("广告元素为空，本次不展示");
        }
        return 0;
    }

    /**
     * Drops the handle at once and detaches the view on the UI thread; an unknown handle is only
     * logged. positionId is used only in log text.
     */
    public void removeIcon(final String positionId, final int iconId) {
        final IconAdView view = iconViews.get(iconId);
        if (view != null) {
            iconViews.remove(iconId);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    logDebug(positionId + "广告位开始移除，下标:" + iconId);
                    view.setVisibility(View.GONE);
                    if (view.getParent() != null
                            && view.getParent() instanceof ViewGroup) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                }
            });
        } else {
            logDebug(positionId + "广告位未找到需要移除的对象：" + iconId);
        }
    }

    /**
     * Returns true only when initialized, the config manager exists and the slot has at least one
     * material.
     */
    private boolean canShow(String position, int displayType) {
        boolean ret = true;

        NetworkUtil.checkNetwork(activity.getApplicationContext());



        if (!initialized) {
            logDebug("未初始化，不能展示");
            return false;
        }
        if (configManager == null) {
            logDebug("beanHelper未初始化，不能展示");
            return false;
        }

        if (!configManager.hasAdsForPosition(position)) {
            logDebug("没有找到当前广告位或者当前广告位未配置广告");
            return false;
        }

        return ret;
    }


    private final static void logDebug(String message) {
        UserApp.LogD("DBT-IconAdsView", message);
    }
}
