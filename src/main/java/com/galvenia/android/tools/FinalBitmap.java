/*
 * display first records which URL a view wants, then either answers from the shared cache or
 * clears the view and queues a download on the three-thread pool. The worker decodes the image
 * with load and posts the result to the main looper. There the bitmap is cached and shown only if
 * the view still wants that URL. The cache and pool are static, so all instances share them, while
 * each instance keeps its own wanted map.
 */
package com.galvenia.android.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from their URLs into ImageViews. Downloads run on a small pool; the bitmap is set
 * on the UI thread and kept in a memory cache of the last CACHE_SIZE images.
 */
public class FinalBitmap {

	private static final int CACHE_SIZE = 30;
	private static ExecutorService pool = Executors.newFixedThreadPool(3);
	/**
	 * Read and written on the UI thread only. Access order makes it least-recently-used.
	 */
	private static Map<String, Bitmap> cache = new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			// With CACHE_SIZE 30, the 31st put drops the least recently used entry and leaves 30.
			return size() > CACHE_SIZE;
		}
	};
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * The URL each view was last asked to show, so a recycled row does not get an older image.
	 */
	private Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();

	public FinalBitmap(Context context) {
	}

	/**
	 * Shows the image at url in imageView; a view without a cached image is cleared until its
	 * download arrives. Every caller passes false as the last argument, which selects nothing here.
	 */
	public void display(final ImageView imageView, final String url, boolean flag) {
		wanted.put(imageView, url);
		// An access-ordered get also reorders the map, so even reads must stay on the UI thread.
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// Clearing first keeps a recycled view from showing its previous image while this one
		// loads.
		imageView.setImageDrawable(null);
		pool.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = load(url);
				if (loaded == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The bitmap is cached even when the view has moved on, so a later display
						// of the same URL needs no download.
						cache.put(url, loaded);
						if (url.equals(wanted.get(imageView))) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	/**
	 * Returns null when the download fails or the data is not an image.
	 */
	private static Bitmap load(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
				conn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
