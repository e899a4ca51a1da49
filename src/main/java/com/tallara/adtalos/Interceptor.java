/*
 * One link of the request chain; it receives the request and the chain to pass it on through.
 */
package com.tallara.adtalos;

import java.io.IOException;

interface Interceptor
{
	HttpResponse intercept(HttpRequest request, InterceptorChain chain) throws IOException;
}
