/*
 * Holds the SDK's process-wide state and runs its one-time startup. init stores the application
 * context, installs a crash handler, runs the component, network, lifecycle and config
 * initializers in that order, and then logs. Other classes read the context, key and endpoint
 * through the package-level accessors.
 */
package com.tallara.adtalos;

import android.Manifest;
import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AdSdk
{
	static Context getAppContext() { return appContext; }
	private static Context appContext;

	static final String apiEndpoint = StringDecoder.decode("aHR0cHM6Ly9hcGkubW9icnRiLmNvbQ==");

	private static String sdkKey = "";

	static String getSdkKey()
	{
		return sdkKey;
	}

	private static AtomicBoolean initialized = new AtomicBoolean(false);

	private static final String[] REQUIRED_PERMISSIONS = new String[]
	{
		Manifest.permission.ACCESS_COARSE_LOCATION,
		Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.INTERNET,
		Manifest.permission.ACCESS_NETWORK_STATE,
		Manifest.permission.READ_PHONE_STATE,
		Manifest.permission.READ_EXTERNAL_STORAGE,
		Manifest.permission.WRITE_EXTERNAL_STORAGE,
		Manifest.permission.REQUEST_INSTALL_PACKAGES
	};

	public static void init(Context context)
	{
		// A null context returns before the flag is touched, so a later call with a real context
		// still runs the startup.
		if (context == null) return;

		// compareAndSet lets exactly one call run the startup, even when calls race across
		// threads. Every later call returns at once.
		if (!initialized.compareAndSet(false, true))
		{
			return;
		}

		// The application context is kept instead of the one passed in. It is set before the
		// initializers run, and AdSize reads it through getAppContext when it converts dp to
		// pixels.
		appContext = context.getApplicationContext();

		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());

		ComponentInitializer.initialize();
		NetworkInitializer.initialize();
		LifecycleInitializer.initialize();
		ConfigInitializer.initialize();

		Logger.log("InitProvider", "init");
	}
}
