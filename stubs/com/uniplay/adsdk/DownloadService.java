package com.uniplay.adsdk;

import java.io.File;

/**
 * Stand-in for the Uniplay ad SDK (an ad service): where it keeps downloaded videos.
 */
public class DownloadService {

    public static final String DL_PATH = System.getProperty("java.io.tmpdir") + File.separator + "uniplay" + File.separator;
}
