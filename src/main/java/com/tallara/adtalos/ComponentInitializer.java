package com.tallara.adtalos;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

/**
 * Prepares the resource cache and hands the ad page's downloads to the system's DownloadManager.
 */
final class ComponentInitializer
{
	static void initialize()
	{
		// mkdirs returns false when the folder already exists. The result is not checked, so
		// calling this again does nothing.
		AdUtils.getCacheDir().mkdirs();
	}

	static void download(Uri uri, AdResponse ad)
	{
		DownloadManager manager = (DownloadManager) AdSdk.getAppContext().getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		// The notification stays after the download ends.
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		manager.enqueue(request);
		// A null ad still downloads; only its trackers are skipped.
		if (ad != null)
		{
			ad.trackEvent("download_begin_trackers");
		}
	}
}
