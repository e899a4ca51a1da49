/*
 * Downloads a list of images one at a time on the app's thread pool and writes each as a PNG to
 * its given path. Each Volley success or error callback starts the next item, so requests are
 * chained rather than queued together. The chain ends after the last item's callback, and without
 * a thread pool nothing is downloaded.
 */
package com.weltaria.game.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.weltaria.common.UserApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;

// 图片资源下载器
public class ImageDownloader {

	private Context context;

	public ImageDownloader(Context context) {
		this.context = context;
	}

	// 每项为 {保存路径, url}，依次下载
	public void download(List<String[]> urls) {
		// The TimerTask is used here only as a Runnable.
		TimerTask task = new ImageTask(urls);
		ExecutorService service = UserApp.curApp().getThreadPool();
		if (service != null) {
			service.execute(task);
		}
	}

	private static final void logMessage(String msg) {
	}

	/**
	 * 图片下载
	 */
	private class ImageTask extends TimerTask {

		private List<String[]> urls;// 待下载的图片列表

		/**
		 * Position of the item in flight, advanced only by downloadNext.
		 */
		private int index;

		public ImageTask(List<String[]> urls) {
			this.urls = urls;
			index = 0;
		}

		@Override
		public void run() {
			// Expects a non-empty list: on an empty one, get(0) throws IndexOutOfBoundsException
			// on the pool thread.
			downloadItem(urls.get(index));
		}

		private void downloadNext() {
			// Stops after the last index, which ends the chain.
			if (index < urls.size() - 1) {
				index++;
				downloadItem(urls.get(index));
			}
		}

		private void downloadItem(String[] item) {
			// Malformed entries are skipped so that one bad item doesn't stop the rest.
			if (item == null || item.length < 2) {
				downloadNext();
				return;
			}

			final String path = item[0];
			final String url = item[1];
			logMessage("" + url);

			try {
				Response.Listener<Bitmap> listen = new Response.Listener<Bitmap>() {
					@SuppressLint("NewApi")
					@Override
					public void onResponse(Bitmap bitmap) {
						logMessage(""+url+""+path);
						saveBitmap(bitmap, path);

						downloadNext();

					}
				};
				Response.ErrorListener errLis = new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError e) {

						logMessage(""+url);

						downloadNext();
					}

				};

				// A max width and height of 0 keep the decoded size; RGB_565 uses two bytes per
				// pixel and has no alpha.
				ImageRequest imgReq = new ImageRequest(url, listen, 0, 0,
						ImageView.ScaleType.CENTER, Bitmap.Config.RGB_565, errLis);
				// 5-second timeout and 3 retries with the default backoff before the error
				// listener runs.
				imgReq.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
				VolleySingleton.getInstance(context).addToRequestQueue(imgReq);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void saveBitmap(Bitmap bm, String path) {
			try {
				File file = new File(path);
				if (!file.exists()) {
					// Creates missing parent directories before the file itself.
					file.getParentFile().mkdirs();
					file.createNewFile();
				}
				// The stream is closed even if compress throws; PNG is lossless, so the quality
				// value 60 is ignored.
				try (FileOutputStream fOut = new FileOutputStream(file)) {
					bm.compress(Bitmap.CompressFormat.PNG, 60, fOut);
					fOut.flush();
				}

				logMessage(""+path);

			} catch (IOException e) {
				logMessage(""+path);
				e.printStackTrace();
			}

		}

	}

}
