package com.tallara.adtalos;

import java.io.IOException;

/**
 * Passes a request on to the next interceptor, or to the network after the last one.
 */
interface InterceptorChain
{
	/**
	 * Throws IOException when this step or any later one fails.
	 */
	HttpResponse proceed(HttpRequest request) throws IOException;
}
