/*
 * An Application subclass that stores itself in a static field in onCreate, so that static helpers
 * elsewhere reach it through curApp. It also offers string and int params in one private
 * SharedPreferences file, a map of pending launcher tasks, and a single cached thread pool for the
 * process.
 */
package com.weltaria.common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The game's Application: shared-preference params, launcher tasks and a worker pool.
 */
public class UserApp extends Application {

    private static final String PREF_NAME = "UserAppParams";

    /**
     * Null until onCreate, so curApp and getAppChannelStatic need the Application to have been
     * created first.
     */
    private static UserApp instance;

    private static boolean allowShowInter = true;

    /**
     * A concurrent map, so tasks can be registered and completed from any thread; each value is
     * the mainThread flag given at registration.
     */
    private final Map<String, Boolean> launcherTasks = new ConcurrentHashMap<String, Boolean>();

    /**
     * Creates threads as needed and reuses idle ones; it is the same pool for every caller of
     * getThreadPool.
     */
    private final ExecutorService threadPool = Executors.newCachedThreadPool();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static UserApp curApp() {
        return instance;
    }

    public static void LogD(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static String getAppChannelStatic() {
        // The installer's package name serves as the channel; "" when the installer is unknown, as
        // for an app installed by adb.
        String channel = instance.getPackageManager().getInstallerPackageName(instance.getPackageName());
        return channel == null ? "" : channel;
    }

    public static void setAllowShowInter(boolean allow) {
        allowShowInter = allow;
    }

    private SharedPreferences getParamPrefs() {
        return getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getSharePrefParamValue(String key, String defValue) {
        return getParamPrefs().getString(key, defValue);
    }

    public void setSharePrefParamValue(String key, String value) {
        // apply writes to disk in the background, but the new value is visible to the next get at
        // once.
        getParamPrefs().edit().putString(key, value).apply();
    }

    public int getSharePrefParamIntValue(String key, int defValue) {
        return getParamPrefs().getInt(key, defValue);
    }

    public void setSharePrefParamIntValue(String key, int value) {
        getParamPrefs().edit().putInt(key, value).apply();
    }

    /**
     * A launcher task is a start-up step that stays pending until it is completed.
     */
    public void registerLauncherTask(String task, boolean mainThread) {
        launcherTasks.put(task, mainThread);
        LogD("UserApp", "launcher task registered: " + task);
    }

    public void notifyComplateLauncherTask(String task, boolean mainThread) {
        // Completing a task that was never registered, or is already completed, logs nothing;
        // mainThread is not used here.
        if (launcherTasks.remove(task) != null) {
            LogD("UserApp", "launcher task completed: " + task + ", pending: " + launcherTasks.size());
        }
    }

    public ExecutorService getThreadPool() {
        return threadPool;
    }
}
