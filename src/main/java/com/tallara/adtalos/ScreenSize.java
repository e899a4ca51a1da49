/*
 * Reads width and height in pixels from the app context's display metrics each time one is asked
 * for.
 */
package com.tallara.adtalos;

import android.util.DisplayMetrics;

/**
 * The screen's size in pixels.
 */
final class ScreenSize
{
	static int getWidth()
	{
		return getMetrics().widthPixels;
	}

	static int getHeight()
	{
		return getMetrics().heightPixels;
	}

	private static DisplayMetrics getMetrics()
	{
		return AdSdk.getAppContext().getResources().getDisplayMetrics();
	}
}
