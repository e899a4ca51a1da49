/*
 * Static WebView helpers shared by ControllerActivity and the banner. setup and configure prepare
 * the view, and onPageFinished injects a script that forwards the page's first video element's
 * events to the VideoPlayer bridge. handleClick opens a click's target with ACTION_VIEW. pause,
 * resume and release wrap the WebView's own lifecycle calls; none of the helpers keeps state.
 */
package com.tallara.adtalos;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.HashMap;

/**
 * What the banner View and ControllerActivity share about their WebView: its set-up, the script
 * that reports the page's video events, clicks, and pausing and releasing.
 */
final class WebUtils
{
	/**
	 * The name under which ControllerActivity exposes its JsBridge to the page.
	 */
	static final String JS_INTERFACE_NAME = "adtalos";

	/**
	 * Does nothing without the bridge or a video element, and marks the element so a second
	 * injection adds no second set of listeners; the first play reports start and later ones play,
	 * a pause at the end is not reported, and an unknown (NaN) duration is sent as 0.
	 */
	private static final String VIDEO_EVENTS_SCRIPT = "javascript:(function() {"
			+ "var b = window." + VideoPlayer.JS_INTERFACE_NAME + ";"
			+ "var v = document.getElementsByTagName('video')[0];"
			+ "if (!b || !v || v.adtalosEvents) return;"
			+ "v.adtalosEvents = true;"
			+ "var started = false;"
			+ "function meta() { return JSON.stringify({currentTime: v.currentTime, duration: v.duration || 0,"
			+ " videoWidth: v.videoWidth, videoHeight: v.videoHeight, autoplay: v.autoplay, muted: v.muted,"
			+ " volume: v.volume}); }"
			+ "v.addEventListener('loadedmetadata', function() { b.callOnVideoLoad(meta()); });"
			+ "v.addEventListener('play', function() { if (started) b.callOnVideoPlay();"
			+ " else { started = true; b.callOnVideoStart(); } });"
			+ "v.addEventListener('pause', function() { if (!v.ended) b.callOnVideoPause(); });"
			+ "v.addEventListener('timeupdate', function() { b.callOnVideoTimeUpdate(v.currentTime, v.duration || 0); });"
			+ "v.addEventListener('ended', function() { b.callOnVideoEnd(); });"
			+ "v.addEventListener('error', function() { b.callOnVideoError(); });"
			+ "v.addEventListener('volumechange', function() { b.callOnVideoVolumeChange(v.volume, v.muted); });"
			+ "})();";

	static void setup(WebView webView)
	{
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
	}

	static void configure(WebSettings settings)
	{
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// cached resources are files
		settings.setAllowFileAccess(true);
		// Lets media start playing without a tap on the page.
		settings.setMediaPlaybackRequiresUserGesture(false);
	}

	static void onPageFinished(WebView webView, AdResponse ad)
	{
		// The script is injected only when there is an ad.
		if (ad != null)
		{
			webView.loadUrl(VIDEO_EVENTS_SCRIPT);
		}
	}

	/**
	 * Opens the click's target, with the click's values filled into it. False when nothing can
	 * open it.
	 */
	static boolean handleClick(Context context, AdEvents events, String unitId, AdResponse ad, String url,
			boolean newTask, HashMap<String, String> data)
	{
		// The URL's placeholders are filled from data by AdResponse.fill before it is parsed into
		// the intent's data.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AdResponse.fill(url, data)));
		// startActivity from a context that is not an activity needs FLAG_ACTIVITY_NEW_TASK;
		// callers pass true in that case.
		if (newTask)
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try
		{
			context.startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			Logger.logWarning("click on " + unitId, e);
			return false;
		}
		// Left-application is notified only after an activity was started.
		events.notifyLeftApplication();
		return true;
	}

	static void release(WebView webView)
	{
		webView.stopLoading();
		// Loading about:blank after stopLoading replaces the ad page before the caller destroys
		// the view.
		webView.loadUrl("about:blank");
	}

	static void pause(WebView webView)
	{
		// The null checks let a caller pass the field of an activity whose onCreate ended early.
		if (webView != null)
		{
			webView.onPause();
		}
	}

	static void resume(WebView webView)
	{
		if (webView != null)
		{
			webView.onResume();
		}
	}
}
