/*
 * Reads an int from the app's manifest meta-data through the package manager on every call. It
 * returns defValue when there is no meta-data, no such key, or the package can't be found.
 */
package com.weltaria.common;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The game's settings, read from the manifest's meta-data.
 */
public class AppConfig {

    public static int getInt(String key, int defValue) {
        // Null until UserApp.onCreate has run.
        UserApp app = UserApp.curApp();
        try {
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? defValue : metaData.getInt(key, defValue);
        } catch (PackageManager.NameNotFoundException e) {
            return defValue;
        }
    }
}
