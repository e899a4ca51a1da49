/*
 * The result of one exchange as filled in by executeRequest. It holds the status code, status
 * message, content type and raw body bytes, with helpers that decode the body.
 */
package com.tallara.adtalos;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class HttpResponse
{
	private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

	private int statusCode;
	private String message;
	private byte[] body;
	private String contentType;

	HttpResponse()
	{
	}

	int getStatusCode()
	{
		return statusCode;
	}

	void setMessage(String message)
	{
		this.message = message;
	}

	String getMessage()
	{
		return message;
	}

	String getContentType()
	{
		return contentType;
	}

	/**
	 * Decodes the body as UTF-8 whatever the content type says. A null body gives null.
	 */
	String getBodyText()
	{
		if (body == null)
		{
			return null;
		}
		return new String(body, UTF8_CHARSET);
	}

	/**
	 * A null body gives null. Text that isn't a JSON object, including an empty body, makes
	 * JSONObject throw JSONException.
	 */
	JSONObject getBodyJson() throws JSONException
	{
		String text = getBodyText();
		if (text == null)
		{
			return null;
		}
		return new JSONObject(text);
	}

	void setStatusCode(int code)
	{
		this.statusCode = code;
	}

	byte[] getBody()
	{
		return body;
	}

	void setBody(byte[] body)
	{
		this.body = body;
	}

	void setHeaders(Map<String, List<String>> headers)
	{
	}

	void setContentEncoding(String s)
	{
	}

	void setContentType(String type)
	{
		this.contentType = type;
	}

	void setExpiration(long date)
	{
	}

	void setLastModified(long date)
	{
	}

	void setDate(long date)
	{
	}
}
