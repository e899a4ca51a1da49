/*
 * Connects an HTML video in a WebView to Java. The constructor registers a VideoBridge as a
 * JavaScript interface, and the page's script calls its callOn* methods. Each method updates the
 * shared playing and ended flags and the parsed VideoMetadata, reports some events through the
 * tracker, and reposts a VideoListener callback with webView.post. play2 works in the other
 * direction, running script that starts the page's first video.
 */
package com.tallara.adtalos;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public final class VideoPlayer
{
	/**
	 * The bridge is registered under this name, so the page's script must call it by the same
	 * name.
	 */
	static final String JS_INTERFACE_NAME = StringDecoder.decode("YWR0YWxvc1ZpZGVvRXZlbnRUcmlnZ2Vy");

	private final WebView webView;
	private final VideoBridge bridge;
	/**
	 * These are volatile because bridge methods write them from the WebView's JavaScript thread
	 * rather than the UI thread.
	 */
	private volatile boolean playing;
	private volatile boolean ended;
	private AdResponse tracker;

	VideoPlayer(WebView webView)
	{
		this.webView = webView;
		this.bridge = new VideoBridge();
		this.playing = false;
		this.ended = false;
		// The interface applies to pages loaded after this call, so it must be added before the
		// video content loads.
		webView.addJavascriptInterface(bridge, JS_INTERFACE_NAME);
	}

	public void play2()
	{
		// Does nothing when the page has no video element. When there are several, only the first
		// is started.
		webView.loadUrl("javascript:" +
			"if (document.getElementsByTagName('video').length > 0) " +
				"document.getElementsByTagName('video')[0].play();");
	}

	public void setVideoListener(VideoListener listener)
	{
		bridge.setListener(listener);
	}

	public static class VideoMetadata
	{
		private String json;
		private double currentTime;
		private double duration;
		private double videoWidth;
		private double videoHeight;
		private boolean autoplay;
		private boolean muted;
		private double volume;

		private int playState;
		private int status;
		private boolean ended;

		/**
		 * getDouble and getBoolean throw JSONException when a key is missing or not convertible,
		 * so all seven keys must be present. playState and status start at 1.
		 */
		VideoMetadata(String json) throws JSONException
		{
			playState = 1;
			status = 1;
			ended = false;
			this.json = json;

			JSONObject data = new JSONObject(json);

			currentTime = data.getDouble("currentTime");
			duration = data.getDouble("duration");
			videoWidth = data.getDouble("videoWidth");
			videoHeight = data.getDouble("videoHeight");
			autoplay = data.getBoolean("autoplay");
			muted = data.getBoolean("muted");
			volume = data.getDouble("volume");
		}

		/**
		 * @return The time in seconds that represents the point in the video which is
		 *         currently being displayed.
		 */
		public double getCurrentTime()
		{
			return currentTime;
		}

		/**
		 * @return The length of the video in seconds.
		 */
		public double getDuration()
		{
			return duration;
		}

		/**
		 * @return True if the video will start playing as soon as it is loaded.
		 */
		public boolean isAutoplay()
		{
			return autoplay;
		}

		/**
		 * @return The current "play state" of the video.
		 */
		public int getPlayState()
		{
			return playState;
		}

		/**
		 * @return The current "loaded status" of the video.
		 */
		public int getStatus()
		{
			return status;
		}

		@Override
		public String toString()
		{
			return json;
		}
	}

	void setTracker(AdResponse tracker)
	{
		this.tracker = tracker;
	}

	/**
	 * Nothing in Java calls these methods, so the annotation silences unused warnings. The page
	 * invokes them through the JavaScript interface.
	 */
	@SuppressWarnings("unused")
	private class VideoBridge
	{
		private VideoListener listener;
		private VideoMetadata metadata;

		/**
		 * Sets playing, clears ended, and sets status 0 and playState 1. Like every bridge method,
		 * it reposts the listener call with webView.post because interface methods run off the UI
		 * thread. The catch covers only the posting; the listener runs later, outside it.
		 */
		@JavascriptInterface
		public void callOnVideoPlay()
		{
			playing = true;
			ended = false;
			if (metadata != null)
			{
				metadata.status = 0;
				metadata.playState = 1;
			}

			if (listener == null)
			{
				return;
			}

			try
			{
				webView.post(new Runnable()
				{
					public void run()
					{
						listener.onVideoPlay();
					}
				});
			}
			catch (Throwable e)
			{
				Logger.logError("VideoListener.onVideoPlay", e);
			}
		}

		/**
		 * Only the first successful parse is kept, and later loads return early while metadata is
		 * set. If the JSON is bad, metadata stays null, the next load call tries again, and the
		 * listener is still notified with null.
		 */
		@JavascriptInterface
		public void callOnVideoLoad(String metadataJson)
		{
			if (metadata != null)
			{
				return;
			}
			try
			{
				metadata = new VideoMetadata(metadataJson);
			}
			catch (JSONException e)
			{
				Logger.logWarning("Video Metadata", e);
			}

			if (listener == null)
			{
				return;
			}

			try
			{
				webView.post(new Runnable()
				{
					public void run()
					{
						listener.onVideoLoad(metadata);
					}
				});
			}
			catch (Throwable e)
			{
				Logger.logError("VideoListener.onVideoLoad", e);
			}
		}

		/**
		 * Reports the begin event to the tracker without metadata, unlike break and end.
		 */
		@JavascriptInterface
		public void callOnVideoStart()
		{
			playing = true;
			ended = false;
			if (tracker != null)
			{
				tracker.trackEvent("video_play_begin_trackers");
			}

			if (listener == null)
			{
				return;
			}

			try
			{
				webView.post(new Runnable()
				{
					public void run()
					{
						listener.onVideoStart();
					}
				});
			}
			catch (Throwable e)
			{
				Logger.logError("VideoListener.onVideoStart", e);
			}
		}

		/**
		 * Clears playing but leaves ended untouched.
		 */
		@JavascriptInterface
		public void callOnVideoPause()
		{
			playing = false;
			if (metadata != null)
			{
				// paused
				metadata.playState = 2;
			}

			if (listener == null)
			{
				return;
			}

			try
			{
				webView.post(new Runnable()
				{
					public void run()
					{
						listener.onVideoPause();
					}
				});
			}
			catch (Throwable e)
			{
				Logger.logError("VideoListener.onVideoPause", e);
			}
		}

		/**
		 * Every time update marks the video as playing and not ended. Only currentTime goes into
		 * metadata; duration is just forwarded.
		 */
		@JavascriptInterface
		public void callOnVideoTimeUpdate(final double currentTime, final double duration)
		{
			playing = true;
			ended = false;

			if (metadata != null)
			{
				metadata.currentTime = currentTime;
			}

			if (listener == null)
			{
				return;
			}

			try
			{
				webView.post(new Runnable()
				{
					public void run()
					{
						listener.onVideoTimeUpdate(currentTime, duration);
					}
				});
			}
			catch (Throwable e)
			{
				Logger.logError("VideoListener.onVideoTimeUpdate", e);
			}
		}

		/**
		 * Passes metadata to the tracker even when it is null, because loading failed or never
		 * happened.
		 */
		@JavascriptInterface
		public void callOnVideoBreak()
		{
			playing = false;

			if (tracker != null)
			{
				tracker.trackEvent("video_play_break_trackers", metadata);
			}

			if (listener == null)
			{
				return;
			}

			try
			{
				webView.post(new Runnable()
				{
					public void run()
					{
						listener.onVideoBreak();
					}
				});
			}
			catch (Throwable e)
			{
				Logger.logError("VideoListener.onVideoBreak", e);
			}
		}

		/**
		 * Leaves playing and ended unchanged. Metadata keeps the latest volume and mute flag.
		 */
		@JavascriptInterface
		public void callOnVideoVolumeChange(final double volume, final boolean muted)
		{
			if (metadata != null)
			{
				metadata.volume = volume;
				metadata.muted = muted;
			}

			if (listener == null)
			{
				return;
			}

			try
			{
				webView.post(new Runnable()
				{
					public void run()
					{
						listener.onVideoVolumeChange(volume, muted);
					}
				});
			}
			catch (Throwable e)
			{
				Logger.logError("VideoListener.onVideoVolumeChange", e);
			}
		}

		/**
		 * Sets status 2 and clears playing. ended and playState stay as they were.
		 */
		@JavascriptInterface
		public void callOnVideoError()
		{
			playing = false;
			if (metadata != null)
			{
				// error
				metadata.status = 2;
			}

			if (listener == null)
			{
				return;
			}

			try
			{
				webView.post(new Runnable()
				{
					public void run()
					{
						listener.onVideoError();
					}
				});
			}
			catch (Throwable e)
			{
				Logger.logError("VideoListener.onVideoError", e);
			}
		}

		/**
		 * Metadata is marked ended before the tracker call, so the event receives playState 3 and
		 * ended set to true.
		 */
		@JavascriptInterface
		public void callOnVideoEnd()
		{
			playing = false;
			ended = true;
			if (metadata != null)
			{
				// ended
				metadata.playState = 3;
				metadata.ended = true;
			}

			if (tracker != null)
			{
				tracker.trackEvent("video_play_ended_trackers", metadata);
			}

			if (listener == null)
			{
				return;
			}

			try
			{
				webView.post(new Runnable()
				{
					public void run()
					{
						listener.onVideoEnd();
					}
				});
			}
			catch (Throwable e)
			{
				Logger.logError("VideoListener.onVideoEnd", e);
			}
		}

		/**
		 * The listener can be set or replaced at any time. Events that arrive while it is null
		 * still update state and tracking.
		 */
		void setListener(VideoListener listener)
		{
			this.listener = listener;
		}
	}
}
