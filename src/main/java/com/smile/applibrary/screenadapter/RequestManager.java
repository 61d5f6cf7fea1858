/*
 * Holds one process-wide Volley request queue and an ImageLoader whose bitmap cache is an
 * in-memory LRU keyed by URL. initVolley must run before getImageLoader, which returns null until
 * then, and a second call replaces both.
 */
package com.smile.applibrary.screenadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Volley请求队列与带内存缓存的图片加载器
 */
public class RequestManager {
	private static RequestQueue requestQueue;
	private static ImageLoader imageLoader;

	public static void initVolley(Context context) {
		requestQueue = Volley.newRequestQueue(context);
		// 缓存上限为可用内存的1/8
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Entries are sized in bytes, so the limit, also in bytes, bounds memory rather
				// than the number of bitmaps.
				return value.getRowBytes() * value.getHeight();
			}
		};
		imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	public static ImageLoader getImageLoader() {
		return imageLoader;
	}
}
