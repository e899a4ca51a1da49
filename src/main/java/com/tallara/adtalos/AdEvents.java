/*
 * Gathers one ad's events in one place. The SDK's notify methods call the current AdListener, if
 * one is set, and do nothing otherwise. The page's messages come in through dispatch, which runs
 * the StringCallback registered for that type. If no callback is registered, dispatch falls back
 * to the HeaderCallback, and it always does so on the main thread. The listener and fallback are
 * volatile and are read once into a local on each call, so a concurrent change cannot swap them
 * between the null check and the call.
 */
package com.tallara.adtalos;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds an ad's AdListener and passes each event on to it, and routes the page's messages to the
 * handler added for their type, else to the default HeaderCallback.
 */
final class AdEvents
{
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * A ConcurrentHashMap, because addHandler and the page's thread can reach it at the same time;
	 * adding a type again replaces its earlier handler.
	 */
	private final Map<String, StringCallback> handlers = new ConcurrentHashMap<>();
	private volatile AdListener listener;
	private volatile HeaderCallback defaultCustomListener;

	void setListener(AdListener listener)
	{
		this.listener = listener;
	}

	AdListener getListener()
	{
		return listener;
	}

	void setDefaultCustomListener(HeaderCallback listener)
	{
		defaultCustomListener = listener;
	}

	HeaderCallback getDefaultCustomListener()
	{
		return defaultCustomListener;
	}

	void addHandler(String type, StringCallback handler)
	{
		handlers.put(type, handler);
	}

	void release()
	{
		// Only the handlers are cleared; the listener and the fallback stay set.
		handlers.clear();
	}

	/**
	 * The page calls this on WebView's own thread; handlers run on the main thread.
	 */
	void dispatch(final String type, final String data)
	{
		Runnable task = new Runnable()
		{
			@Override
			public void run()
			{
				// Both are read when the task runs, not when dispatch is called, so a handler
				// added before a posted task runs is still used. A message with neither a handler
				// nor a fallback is dropped.
				StringCallback handler = handlers.get(type);
				HeaderCallback fallback = defaultCustomListener;
				if (handler != null)
				{
					handler.onResult(data);
				}
				else if (fallback != null)
				{
					fallback.onHeader(type, data);
				}
			}
		};
		// On the main thread the message is handled at once, inside the caller; from any other
		// thread it is posted and handled later.
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			task.run();
		}
		else
		{
			mainHandler.post(task);
		}
	}

	void notifyFocusGained()
	{
		// Focus goes through dispatch like a page message, so the "focus" handler or the fallback
		// receives it with empty data.
		dispatch("focus", "");
	}

	void notifyLoaded()
	{
		// Copied to a local so that a setListener(null) from another thread cannot take effect
		// between the check and the call.
		AdListener l = listener;
		if (l != null) l.onLoaded();
	}

	void notifyLoadError(Exception e)
	{
		AdListener l = listener;
		if (l != null) l.onFailedToLoad(e);
	}

	void notifyFailed()
	{
		AdListener l = listener;
		if (l != null) l.onImpressionFailed();
	}

	void notifyPageError(int statusCode, String message)
	{
		AdListener l = listener;
		if (l != null) l.onImpressionReceivedError(statusCode, message);
	}

	void notifyRendered()
	{
		AdListener l = listener;
		if (l != null) l.onRendered();
	}

	void notifyImpression()
	{
		AdListener l = listener;
		if (l != null) l.onImpressionFinished();
	}

	void notifyClick()
	{
		AdListener l = listener;
		if (l != null) l.onClicked();
	}

	void notifyOpened()
	{
		AdListener l = listener;
		if (l != null) l.onOpened();
	}

	void notifyLeftApplication()
	{
		AdListener l = listener;
		if (l != null) l.onLeftApplication();
	}

	void notifyClosed()
	{
		AdListener l = listener;
		if (l != null) l.onClosed();
	}
}
