package com.tallara.adtalos;

/**
 * Receives an HTTP response, or the error with a null response.
 */
interface ResponseCallback
{
	/**
	 * response is null whenever error is set.
	 */
	void onResponse(HttpResponse response, Exception error);
}
