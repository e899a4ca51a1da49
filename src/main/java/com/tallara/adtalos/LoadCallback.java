package com.tallara.adtalos;

/**
 * Receives the loaded ad, or the error when none could be loaded.
 */
interface LoadCallback
{
	/**
	 * Check error before using response.
	 */
	void onLoaded(AdResponse response, Exception error);
}
