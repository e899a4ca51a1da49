package com.tallara.adtalos;

import android.util.Log;

/**
 * Debug lines are written only while debugging is on (ConfigInitializer sets it); errors and
 * warnings always.
 */
final class Logger
{
	private static final String TAG = "Adtalos";
	/**
	 * Volatile so that logging on any thread sees the flag set at start-up.
	 */
	static volatile boolean debug = false;

	static void log(String tag, String message)
	{
		if (debug)
		{
			// All lines share one tag; the caller's tag becomes a prefix of the message.
			Log.d(TAG, tag + ": " + message);
		}
	}

	static void error(String tag, String message, Throwable e)
	{
		Log.e(TAG, tag + ": " + message, e);
	}

	static void logError(String tag, Throwable e)
	{
		Log.e(TAG, tag, e);
	}

	static void logWarning(String tag, Throwable e)
	{
		Log.w(TAG, tag, e);
	}
}
