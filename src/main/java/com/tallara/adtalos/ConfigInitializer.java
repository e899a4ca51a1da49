package com.tallara.adtalos;

import android.content.pm.ApplicationInfo;

/**
 * Takes the SDK's settings from the host app: debug logging follows the app's debuggable flag.
 */
final class ConfigInitializer
{
	static void initialize()
	{
		ApplicationInfo info = AdSdk.getAppContext().getApplicationInfo();
		// Release builds of the host app therefore write no debug lines.
		Logger.debug = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
