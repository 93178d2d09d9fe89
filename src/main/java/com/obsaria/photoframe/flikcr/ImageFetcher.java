/*
 * Loads images by URL into ImageViews. loadImage shows a cached bitmap at once; otherwise it shows
 * the loading image and queues a download on a shared pool of two threads. download waits while
 * work is paused, fetches the bytes and decodes them sampled down. The result is posted to the
 * main thread, stored in the cache and shown only if the view still waits for that URL. mWaiting
 * is touched only on the thread calling loadImage and on the main thread, so loadImage belongs on
 * the main thread.
 */
package com.obsaria.photoframe.flikcr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs into ImageViews: downloaded off the main thread, sampled down to about
 * the fetcher's size and kept in its ImageCache.
 */
public class ImageFetcher {
	/**
	 * Static, so every fetcher shares these two download threads.
	 */
	private static final ExecutorService DOWNLOADS = Executors.newFixedThreadPool(2);

	private final int mImageSize;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/** The URL each view waits for; a view reused for another URL drops the older answer. */
	private final Map<ImageView, String> mWaiting = new WeakHashMap<ImageView, String>();
	private final Object mPauseWorkLock = new Object();
	private boolean mPauseWork = false;
	private ImageCache mImageCache;
	private int mLoadingImage;

	public ImageFetcher(Context context, int imageSize) {
		mImageSize = imageSize;
	}

	public void setLoadingImage(int resId) {
		mLoadingImage = resId;
	}

	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		mImageCache = new ImageCache(cacheParams);
	}

	/** While paused, downloads wait before they start. */
	public void setPauseWork(boolean pauseWork) {
		synchronized (mPauseWorkLock) {
			mPauseWork = pauseWork;
			if (!mPauseWork) {
				// Wakes every download blocked in download's wait loop.
				mPauseWorkLock.notifyAll();
			}
		}
	}

	public void loadImage(Object data, final ImageView imageView) {
		final String url = String.valueOf(data);
		Bitmap cached = mImageCache == null ? null : mImageCache.get(url);
		if (cached != null) {
			// Clears any older pending URL so that a late download can't overwrite the cached
			// image.
			mWaiting.remove(imageView);
			imageView.setImageBitmap(cached);
			return;
		}
		mWaiting.put(imageView, url);
		imageView.setImageResource(mLoadingImage);
		DOWNLOADS.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				// A failed download posts nothing, so the view keeps the loading image.
				if (bitmap == null) {
					return;
				}
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mImageCache != null) {
							// Cached even when the view has moved on, so the next request for this
							// URL is served from memory.
							mImageCache.put(url, bitmap);
						}
						if (url.equals(mWaiting.get(imageView))) {
							mWaiting.remove(imageView);
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap download(String url) {
		try {
			synchronized (mPauseWorkLock) {
				// Looped so that a wakeup while still paused waits again.
				while (mPauseWork) {
					mPauseWorkLock.wait();
				}
			}
			InputStream in = new URL(url).openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
			// Kept as bytes so the same data can be decoded twice, the first time for bounds only.
			byte[] bytes = out.toByteArray();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
			// Halve while both sides stay at least the wanted size.
			options.inSampleSize = 1;
			// For example, a 1000x800 image with a wanted size of 200: sample 2 passes (500x400)
			// and sample 4 passes (250x200), but 8 would give a width of 125, so sample 4 decodes
			// to 250x200.
			while (options.outWidth / (options.inSampleSize * 2) >= mImageSize
					&& options.outHeight / (options.inSampleSize * 2) >= mImageSize) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
