/*
 * Registers a set of lifecycle callbacks on the Application, so that each resume and pause of any
 * activity in the app writes a debug line with the activity's simple class name; the other
 * callbacks do nothing.
 */
package com.tallara.adtalos;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Logs when the app's activities come to the front and leave it.
 */
final class LifecycleInitializer
{
	static void initialize()
	{
		// AdSdk's context is asked for its application context, because lifecycle callbacks are
		// registered on the Application itself.
		Application app = (Application) AdSdk.getAppContext().getApplicationContext();
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
		{
			public void onActivityCreated(Activity activity, Bundle state) { }
			public void onActivityStarted(Activity activity) { }
			public void onActivityResumed(Activity activity)
			{
				Logger.log("Lifecycle", "resumed " + activity.getClass().getSimpleName());
			}
			public void onActivityPaused(Activity activity)
			{
				Logger.log("Lifecycle", "paused " + activity.getClass().getSimpleName());
			}
			public void onActivityStopped(Activity activity) { }
			public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
			public void onActivityDestroyed(Activity activity) { }
		});
	}
}
