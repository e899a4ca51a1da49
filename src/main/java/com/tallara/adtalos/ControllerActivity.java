/*
 * Shows a full-screen ad, built from the JSON in the launching intent's "data" extra, in a WebView
 * with a close button over its top-right corner. onCreate looks up the unit's AdEvents and video
 * listener in AdCache by the "unit_id" extra. It then wires a touch listener, a WebViewClient and
 * the JS bridge, and loads either the ad's URL or HTML built from the ad. The flags opened,
 * impressionSent and closed let opened, the impression and closed each be reported at most once
 * per activity. The touch coordinates and shownTime, set by earlier callbacks, are read when a
 * click is handled.
 */
package com.tallara.adtalos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Shows a full-screen ad that AdCache has loaded, and reports opened, impression, clicks and
 * closed to the AdEvents that AdCache holds for the unit.
 */
public class ControllerActivity extends Activity
{
	private AdEvents adEvents;
	private AdResponse ad;
	private String unitId;
	private WebView webView;
	private VideoPlayer videoPlayer;
	private boolean opened = false, impressionSent = false, closed = false;
	private int touchDownX, touchDownY, touchUpX, touchUpY;
	private long shownTime;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		unitId = intent.getStringExtra("unit_id");
		// When AdCache holds no events for the unit, a fresh AdEvents is used, so every later
		// notify call still has a target.
		adEvents = AdCache.eventsByUnit.get(unitId);
		if (adEvents == null)
		{
			adEvents = new AdEvents();
		}
		try
		{
			// String.valueOf turns a missing extra into the text "null", which JSONObject rejects
			// with JSONException, so a missing extra ends in the failure branch below instead of a
			// NullPointerException.
			ad = new AdResponse(new JSONObject(String.valueOf(intent.getStringExtra("data"))));
		}
		catch (JSONException e)
		{
			Logger.logError("ControllerActivity", e);
			// A page that can't be parsed is reported as failed and the activity finishes before
			// any view is built, so ad and webView stay null; onResume and onDestroy check for
			// that.
			adEvents.notifyFailed();
			finish();
			return;
		}

		// Immersive mode is the default when the extra is absent; the sticky flag keeps the system
		// bars hidden again after a swipe briefly shows them.
		if (intent.getBooleanExtra("immersive", true))
		{
			getWindow().getDecorView().setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
					| android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		webView = new WebView(this);
		WebUtils.setup(webView);
		WebUtils.configure(webView.getSettings());
		webView.addJavascriptInterface(new JsBridge(), WebUtils.JS_INTERFACE_NAME);
		videoPlayer = new VideoPlayer(webView);
		videoPlayer.setVideoListener(AdCache.videoListeners.get(unitId));
		videoPlayer.setTracker(ad);
		// Only records positions and returns false, so the WebView still handles every touch; the
		// last down and up points are what the next click reports.
		webView.setOnTouchListener(new android.view.View.OnTouchListener()
		{
			@Override
			public boolean onTouch(android.view.View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					touchDownX = (int) event.getX();
					touchDownY = (int) event.getY();
				}
				else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					touchUpX = (int) event.getX();
					touchUpY = (int) event.getY();
				}
				return false;
			}
		});
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				// onPageFinished can fire again for later loads in the same WebView; the flag
				// limits rendered and impression to the first finished page.
				if (impressionSent)
					return;

				impressionSent = true;
				// Starts the clock that a click's reporting interval is measured from.
				shownTime = System.currentTimeMillis();
				WebUtils.onPageFinished(view, ad);
				adEvents.notifyRendered();
				ad.reportImpression(sizeOf(view));
				adEvents.notifyImpression();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// javascript: URLs keep the default handling; every other URL counts as a click
				// and never loads in this WebView, because the method returns true.
				if (url.toLowerCase().startsWith("javascript:"))
					return super.shouldOverrideUrlLoading(view, url);

				// The click's values are keys in braces that AdResponse.fill puts into the URL;
				// the interval is -1 for a click before any page finished, otherwise the
				// milliseconds since the impression, e.g. 3500 for a tap 3.5 s after it.
				HashMap<String, String> data = sizeOf(view);
				data.put("{xy_sdk_click_down_x}", Integer.toString(touchDownX));
				data.put("{xy_sdk_click_down_y}", Integer.toString(touchDownY));
				data.put("{xy_sdk_click_up_x}", Integer.toString(touchUpX));
				data.put("{xy_sdk_click_up_y}", Integer.toString(touchUpY));
				data.put("{xy_sdk_reporting_interval}", Long.toString(shownTime > 0 ? System.currentTimeMillis() - shownTime : -1));
				// The click is reported and notified only when an activity opened the URL; when
				// none can, handleClick logs it and the click is dropped.
				if (WebUtils.handleClick(ControllerActivity.this, adEvents, unitId, ad, url, false, data))
				{
					ad.reportClick(data);
					adEvents.notifyClick();
				}
				return true;
			}
		});
		root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		TextView close = new TextView(this);
		close.setText("\u2715");
		close.setTextSize(20);
		close.setTextColor(Color.WHITE);
		close.setBackgroundColor(0x99000000);
		close.setGravity(Gravity.CENTER);
		close.setContentDescription("Close");
		close.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(android.view.View v)
			{
				close();
			}
		});
		// 40 dp in pixels, e.g. 120 px at density 3.0; the cast truncates any fraction.
		int size = (int) (40 * getResources().getDisplayMetrics().density);
		// Added after the WebView, so it draws on top of it as the root's second child.
		root.addView(close, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
		setContentView(root);
		KeyboardResizer.attach(this);

		// A "close" handler on the unit's events closes the activity the same way the button does.
		adEvents.addHandler("close", new StringCallback()
		{
			@Override
			public void onResult(String value)
			{
				close();
			}
		});

		if (ad.isUrl())
		{
			webView.loadUrl(ad.getUrl());
		}
		else
		{
			// The HTML built from the ad is loaded with about:blank as its base URL.
			webView.loadDataWithBaseURL("about:blank", AdUtils.buildHtml(ad), "text/html", "UTF-8", null);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		WebUtils.resume(webView);
		// Opened is notified on the first resume only, and never when parsing failed.
		if (!opened && ad != null)
		{
			opened = true;
			adEvents.notifyOpened();
		}
	}

	@Override
	protected void onPause()
	{
		WebUtils.pause(webView);
		super.onPause();
	}

	@Override
	public void onBackPressed()
	{
		close();
	}

	@Override
	protected void onDestroy()
	{
		// webView is null when onCreate returned early; after the first pass it is set to null, so
		// a second call does nothing.
		if (webView != null)
		{
			// The listener is detached before the page is torn down, so video events from that
			// page no longer reach AdCache's listener.
			videoPlayer.setVideoListener(null);
			WebUtils.release(webView);
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	private static HashMap<String, String> sizeOf(WebView view)
	{
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("{xy_sdk_width}", Integer.toString(view.getWidth()));
		data.put("{xy_sdk_height}", Integer.toString(view.getHeight()));
		return data;
	}

	private void close()
	{
		// Back, the close button and the page's "close" request all end here; the flag keeps
		// notifyClosed to one call even if two requests arrive before finish takes effect.
		if (closed)
			return;

		closed = true;
		adEvents.notifyClosed();
		finish();
	}

	/**
	 * The page reaches it under WebUtils.JS_INTERFACE_NAME; dispatch is its only method JavaScript
	 * can call, and the WebView calls it on a background thread, not the main thread.
	 */
	private class JsBridge
	{
		@JavascriptInterface
		public void dispatch(final String type, final String data)
		{
			adEvents.dispatch(type, data);
		}
	}
}
