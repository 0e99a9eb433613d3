package com.dralezo.qinlaile.activity.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs or file paths into ImageViews: fetched off the main thread, set on it.
 */
public class XUtilsImageLoader {

	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** The url each view waits for (touched on the main thread only). */
	private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();

	public XUtilsImageLoader(Context context) {
	}

	/** Loads url into view; a null url or one ending in "/null" leaves the view as it is. */
	public void display(final ImageView view, final String url, boolean flag) {
		if (view == null || url == null || url.endsWith("/null")) {
			return;
		}
		// A recycled row may be given another url before this one arrives. Kept here, not in the
		// view's tag, which the app's own adapters use.
		wanted.put(view, url);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				if (bitmap == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(wanted.get(view))) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap load(String url) {
		if (url.startsWith("/")) {
			// a picture file on the device
			return BitmapFactory.decodeFile(url);
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
