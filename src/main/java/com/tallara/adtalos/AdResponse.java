package com.tallara.adtalos;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One ad as the ad server sent it: its markup or URL, its resources, and the trackers that are
 * fired for its events. Tracker URLs carry {xy_sdk_...} values that are filled in when fired.
 */
final class AdResponse
{
	private static final HttpClient trackerClient = new HttpClient();
	private final JSONObject data;

	AdResponse(JSONObject data)
	{
		this.data = data;
	}

	JSONObject getData()
	{
		return data;
	}

	String getHtml()
	{
		// A missing html reads as "", so callers need no null check.
		return data.optString("html", "");
	}

	boolean isUrl()
	{
		// The URL is used only when there is no markup; markup wins when both are sent.
		return getHtml().isEmpty() && getUrl() != null;
	}

	String getUrl()
	{
		return data.has("url") ? data.optString("url") : null;
	}

	/**
	 * True when the markup sets its own viewport.
	 */
	boolean hasViewport()
	{
		// A plain text match on the double-quoted attribute, so name='viewport' is not found.
		return getHtml().contains("name=\"viewport\"");
	}

	/**
	 * In seconds; 0 means no refresh.
	 */
	int getRefreshInterval()
	{
		// A missing value gives 0.
		return data.optInt("refresh_interval", 0);
	}

	String[] getResources()
	{
		return getStrings("resources");
	}

	String[] getPreloads()
	{
		return getStrings("preloads");
	}

	void reportImpression(Map<String, String> values)
	{
		fire("impression_trackers", values);
	}

	void reportClick(Map<String, String> values)
	{
		fire("click_trackers", values);
	}

	void trackEvent(String name)
	{
		// No values are given, so any placeholders in these URLs go out as written.
		fire(name, null);
	}

	void trackEvent(String name, VideoPlayer.VideoMetadata metadata)
	{
		Map<String, String> values = new HashMap<String, String>();
		// Without metadata the map stays empty and the placeholders are left unreplaced.
		if (metadata != null)
		{
			values.put("{xy_sdk_video_time}", Double.toString(metadata.getCurrentTime()));
			values.put("{xy_sdk_video_duration}", Double.toString(metadata.getDuration()));
		}
		fire(name, values);
	}

	static String fill(String url, Map<String, String> values)
	{
		if (values != null)
		{
			for (Map.Entry<String, String> entry : values.entrySet())
			{
				// Every occurrence is replaced with the URI-encoded value; for example,
				// "{xy_sdk_video_time}" with 12.5 becomes "12.5".
				url = url.replace(entry.getKey(), Uri.encode(entry.getValue()));
			}
		}
		return url;
	}

	private void fire(String name, Map<String, String> values)
	{
		// A missing tracker list fires nothing. Each URL is one request on a worker, with no
		// callback.
		for (String url : getStrings(name))
		{
			Logger.log("AdResponse", name + " " + url);
			trackerClient.getAsyncOnWorker(fill(url, values), null);
		}
	}

	private String[] getStrings(String name)
	{
		JSONArray array = data.optJSONArray(name);
		// A missing key, or a value that is not an array, gives an empty array rather than null.
		String[] strings = new String[array == null ? 0 : array.length()];
		for (int i = 0; i < strings.length; i++)
		{
			strings[i] = array.optString(i);
		}
		return strings;
	}
}
