/*
 * Stores each URL as a file under the app cache's adtalos directory, named by the URL's MD5
 * written as 32 hex digits. download fetches a file on a worker thread, skips a URL whose file
 * already exists, and writes to a .part file first, so only finished files appear under the final
 * name. buildHtml swaps each cached resource or preload URL in the markup for its file URI and
 * leaves uncached URLs pointing at the network; preload caches files the same way resources do.
 */
package com.tallara.adtalos;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Caches an ad's resources and preloads as files, and builds the ad's page pointing at them.
 */
final class AdUtils
{
	private static final HttpClient client = new HttpClient();

	static File getCacheDir()
	{
		return new File(AdSdk.getAppContext().getCacheDir(), "adtalos");
	}

	/**
	 * Null until the file has been downloaded.
	 */
	static File getCachedFile(String url)
	{
		File file = fileFor(url);
		return file.isFile() ? file : null;
	}

	static void cacheResources(String[] urls)
	{
		for (String url : urls)
		{
			download(url);
		}
	}

	static void preload(String[] urls)
	{
		cacheResources(urls);
	}

	static String buildHtml(AdResponse ad)
	{
		String html = ad.getHtml();
		// Resources are replaced first, then preloads.
		for (String[] urls : new String[][] { ad.getResources(), ad.getPreloads() })
		{
			for (String url : urls)
			{
				File file = getCachedFile(url);
				if (file != null)
				{
					html = html.replace(url, Uri.fromFile(file).toString());
				}
			}
		}
		return html;
	}

	private static File fileFor(String url)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(Charset.forName("UTF-8")));
			// The signum of 1 keeps the digest positive, and %032x pads with zeros, so every name
			// is exactly 32 characters even when the digest starts with zero bytes.
			return new File(getCacheDir(), String.format("%032x", new BigInteger(1, digest)));
		}
		catch (NoSuchAlgorithmException e)
		{
			// Every Java platform must provide MD5, so this is not expected to happen in practice.
			throw new IllegalStateException(e);
		}
	}

	private static void download(final String url)
	{
		if (getCachedFile(url) != null)
		{
			return;
		}
		client.getAsyncOnWorker(url, new ResponseCallback()
		{
			@Override
			public void onResponse(HttpResponse response, Exception error)
			{
				// On an error or any non-200 status nothing is written, so buildHtml keeps the
				// remote URL for this resource.
				if (error != null || response.getStatusCode() != HttpURLConnection.HTTP_OK)
				{
					Logger.log("AdUtils", "not cached: " + url);
					return;
				}
				File file = fileFor(url);
				File part = new File(file.getPath() + ".part");
				// Creates the adtalos directory the first time a file is written.
				file.getParentFile().mkdirs();
				try (FileOutputStream out = new FileOutputStream(part))
				{
					out.write(response.getBody());
				}
				catch (IOException e)
				{
					Logger.logWarning("AdUtils", e);
					return;
				}
				// The rename comes last so that getCachedFile never sees a half-written file.
				part.renameTo(file);
			}
		});
	}
}
