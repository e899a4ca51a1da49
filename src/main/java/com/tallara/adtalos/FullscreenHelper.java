/*
 * Puts the custom view that the page's WebChromeClient hands over on top of the WebView's root
 * view, and removes it again. Only one view is shown at a time; show sets customView and callback
 * together, and hide clears both and tells the page its view is gone.
 */
package com.tallara.adtalos;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the page's full-screen view (a video in full screen) over the window, and takes it away.
 */
final class FullscreenHelper
{
	private final WebView webView;
	private View customView;
	private WebChromeClient.CustomViewCallback callback;

	FullscreenHelper(WebView webView)
	{
		this.webView = webView;
	}

	void show(View view, WebChromeClient.CustomViewCallback callback)
	{
		// A second view offered while one is shown is refused at once through its own callback.
		if (customView != null)
		{
			callback.onCustomViewHidden();
			return;
		}
		customView = view;
		this.callback = callback;
		((ViewGroup) webView.getRootView()).addView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	void hide()
	{
		if (customView == null)
		{
			return;
		}
		((ViewGroup) customView.getParent()).removeView(customView);
		customView = null;
		callback.onCustomViewHidden();
		callback = null;
	}
}
