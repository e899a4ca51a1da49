/*
 * Static helpers for the game's activities: screen size in pixels, the version the app was first
 * installed with, online config lookups, event logging and file URIs.
 */
package com.weltaria.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.weltaria.common.online.OnlineConfigManager;

import java.io.File;

public class BaseActivityHelper {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The version name the game was first installed with, kept from the first call on.
     */
    public static String getInstallVersion(Context context) {
        // The stored value wins on every later call, so updates of the app don't change it; when
        // the version name can't be read, "" is stored and returned from then on.
        String version = UserApp.curApp().getSharePrefParamValue("install_version", null);
        if (version == null) {
            try {
                version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                version = "";
            }
            UserApp.curApp().setSharePrefParamValue("install_version", version);
        }
        return version;
    }

    public static String getOnlineConfigParams(String key) {
        return OnlineConfigManager.getParam(key);
    }

    /**
     * The analytics service is outside this project: the event is logged.
     */
    public static void onEvent(String eventId, String event) {
        UserApp.LogD("DBT-Event", eventId + ": " + event);
    }

    public static Uri getFileUri(Context context, File file) {
        return Uri.fromFile(file);
    }
}
