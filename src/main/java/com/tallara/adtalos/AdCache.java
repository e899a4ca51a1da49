/*
 * Caches one ad unit's loaded ad so it can be shown later in ControllerActivity. load fetches an
 * ad through AdLoader and keeps its data both in memory and in the "adtalos_cache" preferences,
 * with a save time and the preload file names. isReady reads that store again, and that read is
 * also where prefs gets set. show and showWhenReady start a load, then poll every 200 ms on the
 * handler until the ad is ready and launch the activity. A timeout or too many retries reports
 * failure through adEvents.
 */
package com.tallara.adtalos;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AdCache {
    static final Map<String, VideoListener> videoListeners = new ConcurrentHashMap<String, VideoListener>();
    /**
     * Each constructor overwrites the entry for its unit id, so the newest AdCache for a unit owns
     * the shared entry.
     */
    static final Map<String, AdEvents> eventsByUnit = new ConcurrentHashMap<String, AdEvents>();
    private final AdEvents adEvents = new AdEvents();
    private final Handler handler = new Handler();
    private boolean ready, immersive = true, loading = false;
    private long showStartTime = 0;
    private int type, retryCount = 0, maxRetries = 5;
    private String adData, unitId;
    private Set<String> preloads;
    private SharedPreferences prefs;

    public AdCache(final String unitId, final int type) {
        this.unitId = unitId;
        this.type = type;
        eventsByUnit.put(unitId, adEvents);
    }

    public String getUnitId() {
        return unitId;
    }

    public void showWhenReady(final long timeout) {
        showStartTime = System.currentTimeMillis();
        retryCount = 0;
        load();
        pollUntilReady(timeout);
    }

    public void setListener(final AdListener listener) {
        adEvents.setListener(listener);
    }

    public void register(final VideoListener listener) {
        // ConcurrentHashMap refuses null: a null listener unregisters
        if (listener == null)
            videoListeners.remove(getUnitId());
        else
            videoListeners.put(getUnitId(), listener);
    }

    /**
     * Reads storage only while not ready, and that read also sets prefs for the later writes in
     * load and launchActivity. Every stored preload name must still resolve through
     * AdUtils.getCachedFile, or the ad counts as not ready.
     */
    public boolean isReady() {
        if (!ready)
            loadFromPrefs();

        if (!ready)
            return false;

        if (preloads == null)
            return true;

        // every preloaded resource must still be cached
        for (String f : preloads) {
            if (AdUtils.getCachedFile(f) == null)
                return false;
        }

        return ready;
    }

    public void load() {
        if (isReady())
            return;

        if (loading)
            return;

        loading = true;
        int width = ScreenSize.getWidth(), height = ScreenSize.getHeight();
        // Type 0 always asks for 640x960, whatever the screen size.
        if (type == 0) {
            width = 640;
            height = 960;
        }

        AdLoader.load(unitId, width, height, new LoadCallback() {

            @Override
            public void onLoaded(AdResponse response, Exception error) {
                // Cleared before the error check, so a failed load lets pollUntilReady start the
                // next attempt.
                loading = false;
                if (error != null) {
                    adEvents.notifyLoadError(error);
                } else {
                    AdUtils.cacheResources(response.getResources());
                    AdUtils.preload(response.getPreloads());
                    adData = response.getData().toString();
                    prefs.edit().putString(unitId, adData)
                            .putLong(unitId + "_date", System.currentTimeMillis())
                            .putStringSet(unitId + "_preloads", new HashSet<String>(Arrays.asList(response.getPreloads()))).apply();
                    ready = true;
                    adEvents.notifyLoaded();
                }
            }
        });
    }

    /**
     * Hands the ad to the activity, then drops both the in-memory and the stored copy, so the next
     * show has to load a new ad.
     */
    private void launchActivity() {
        final Context context = AdSdk.getAppContext();
        final Intent intent = new Intent(context, ControllerActivity.class);
        intent.putExtra("unit_id", getUnitId());
        intent.putExtra("data", adData);
        intent.putExtra("immersive", immersive);
        intent.putExtra("type", type);

        // Starting an activity from a context that is not an Activity requires this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        adData = null;
        ready = false;

        prefs.edit().remove(unitId).remove(unitId + "_date").remove(unitId + "_preloads").apply();
    }

    /**
     * Example: data saved 61 minutes ago is cleared, so ready becomes false. A missing date reads
     * as 0 and always counts as expired.
     */
    private void loadFromPrefs() {
        prefs = AdSdk.getAppContext().getSharedPreferences("adtalos_cache", Context.MODE_PRIVATE);
        adData = prefs.getString(unitId, null);
        long lastSaveTime = prefs.getLong(unitId + "_date", 0);
        preloads = prefs.getStringSet(unitId + "_preloads", null);
        // cached ads expire after one hour
        if (lastSaveTime + 60 * 60 * 1000 < System.currentTimeMillis())
            adData = null;

        ready = adData != null && !adData.isEmpty();
    }

    public void show() {
        showWhenReady(3000);
    }

    /**
     * Each call launches, fails, or posts itself again after 200 ms. A new load starts only when
     * none is in flight, and each one counts against maxRetries. With 5, the sixth idle poll that
     * still has no ad reports failure. Under show's 3000 ms timeout that is about fifteen polls at
     * most.
     */
    private void pollUntilReady(final long timeout) {
        if (System.currentTimeMillis() - showStartTime < timeout) {
            if (isReady()) {
                launchActivity();
            } else {
                if (!loading) {
                    if (retryCount++ >= maxRetries) {
                        adEvents.notifyFailed();
                        return;
                    }

                    load();
                }

                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        pollUntilReady(timeout);
                    }
                }, 200);
            }
        } else {
            adEvents.notifyFailed();
        }
    }
}
