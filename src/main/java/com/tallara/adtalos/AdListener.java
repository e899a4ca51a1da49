/*
 * Callbacks an ad reports to the host app: loading or failing, opening, rendering, clicks,
 * impression outcome, leaving the app and closing.
 */
package com.tallara.adtalos;

public interface AdListener
{
	void onLoaded();
	void onFailedToLoad(final Exception e);
	void onOpened();
	void onRendered();
	void onClicked();
	void onImpressionFailed();
	void onImpressionReceivedError(final int statusCode, final String message);
	void onImpressionFinished();
	void onLeftApplication();
	void onClosed();
}
