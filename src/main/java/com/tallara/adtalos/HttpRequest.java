/*
 * A mutable holder for one request's method, URL, body and headers. The constructor stores the
 * given array and map themselves, without copying, and executeRequest reads them again on every
 * redirect hop.
 */
package com.tallara.adtalos;

import java.net.URL;
import java.util.Map;

final class HttpRequest
{
	private String method;
	private URL url;
	private Map<String, String> headers;
	private byte[] body;

	HttpRequest(String method, URL url, byte[] body, Map<String,String> headers)
	{
		setMethod(method);
		setUrl(url);
		setBody(body);
		setHeaders(headers);
	}

	String getMethod()
	{
		return method;
	}

	void setMethod(String method)
	{
		this.method = method;
	}

	URL getUrl()
	{
		return url;
	}

	Map<String,String> getHeaders()
	{
		return headers;
	}


	void setUrl(URL url)
	{
		this.url = url;
	}

	byte[] getBody()
	{
		return body;
	}

	void setBody(byte[] body)
	{
		this.body = body;
	}

	void setHeaders(Map<String,String> headers)
	{
		this.headers = headers;
	}
}
