package com.tallara.adtalos;

import android.content.Context;
import android.webkit.WebView;

/**
 * Fades the page in once it has loaded.
 */
final class WebViewHelper
{
	void onPageStarted(WebView webView, Context context)
	{
		// Hidden from the start so a partly drawn page is never seen.
		webView.setAlpha(0f);
	}

	void onPageFinished(WebView webView, Context context)
	{
		// The fade takes the platform's medium animation time.
		webView.animate().alpha(1f)
				.setDuration(context.getResources().getInteger(android.R.integer.config_mediumAnimTime));
	}
}
