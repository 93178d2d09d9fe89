/*
 * Holds downloaded bitmaps in memory, keyed by URL, and evicts the least recently used ones once
 * their total byte size passes the limit.
 */
package com.obsaria.photoframe.flikcr;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of the images an ImageFetcher has loaded, keyed by their URL.
 */
public class ImageCache {
	private final LruCache<String, Bitmap> mMemoryCache;

	/** A cache's size: an eighth of the memory the app may use. Callers name each cache. */
	public static class ImageCacheParams {
		/**
		 * Measured in bytes, to match sizeOf: with 64 MB available to the app, the cache holds 8
		 * MB.
		 */
		final int memCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);

		public ImageCacheParams(Context context, String uniqueName) {
		}
	}

	ImageCache(ImageCacheParams params) {
		mMemoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	Bitmap get(String key) {
		return mMemoryCache.get(key);
	}

	void put(String key, Bitmap bitmap) {
		mMemoryCache.put(key, bitmap);
	}
}
