package com.weltaria.game;

import com.weltaria.common.UserApp;

import java.io.File;

public class GameActHelper {

    /**
     * The app's external cache folder (the internal one when there is no external storage),
     * ending with a separator.
     */
    public static String getExternalCacheDirPathStatic() {
        File dir = UserApp.curApp().getExternalCacheDir();
        // Null when external storage is not available.
        if (dir == null) {
            dir = UserApp.curApp().getCacheDir();
        }
        // The separator lets callers append a file name directly.
        return dir.getAbsolutePath() + File.separator;
    }
}
