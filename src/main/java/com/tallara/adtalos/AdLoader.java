/*
 * Builds a request URL from the endpoint, the encoded unit id and the size. It sends the request
 * with the SDK key header through a shared HttpClient and turns a 200 reply containing an "ad"
 * object into an AdResponse. The callback gets either the ad with a null error, or a null ad with
 * the error.
 */
package com.tallara.adtalos;

import android.net.Uri;

import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks the ad server for one ad of a size. The server's address is the system property
 * adtalos.endpoint, or AdSdk.apiEndpoint where that is unset.
 */
final class AdLoader
{
	private static final HttpClient client = new HttpClient();

	/**
	 * Calls back on the main thread.
	 */
	static void load(String unitId, int width, int height, final LoadCallback callback)
	{
		String url = System.getProperty("adtalos.endpoint", AdSdk.apiEndpoint) + "/ad?unit_id="
				+ Uri.encode(unitId) + "&width=" + width + "&height=" + height;
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("X-Sdk-Key", AdSdk.getSdkKey());
		client.getAsync(url, headers, new ResponseCallback()
		{
			@Override
			public void onResponse(HttpResponse response, Exception error)
			{
				AdResponse ad = null;
				try
				{
					if (error == null)
					{
						ad = parse(response);
					}
				}
				catch (Exception e)
				{
					// A parse failure, such as a non-200 status, a missing "ad" or bad JSON,
					// replaces the null error, so the callback never receives a null ad without an
					// error.
					error = e;
				}
				callback.onLoaded(ad, error);
			}
		});
	}

	private static AdResponse parse(HttpResponse response) throws Exception
	{
		if (response.getStatusCode() != HttpURLConnection.HTTP_OK)
		{
			throw new IOException("ad request failed: " + response.getStatusCode() + " " + response.getBodyText());
		}
		JSONObject body = response.getBodyJson();
		// A body that is missing and a body without an "ad" object both end in the same
		// IOException below.
		JSONObject ad = (body == null) ? null : body.optJSONObject("ad");
		if (ad == null)
		{
			throw new IOException("no ad in the response");
		}
		return new AdResponse(ad);
	}
}
