/*
 * Loads video thumbnails off the UI thread and keeps them in a process-wide map keyed by file
 * path, holding each bitmap through a soft reference so the garbage collector may reclaim it under
 * memory pressure. Callers go through the singleton and loadThumbnail. A live cached bitmap is
 * handed to the listener at once, on the calling thread. Otherwise a Bolts background task builds
 * the thumbnail, falls back to a default drawable, stores the result, and delivers it to the
 * listener on the UI thread. Access to the map is synchronized on the map itself.
 */
package com.syvitia.android.linkmessenger.ui.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import bolts.Continuation;
import bolts.Task;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.im.core.module.chat.helper.VideoFileHelper;
import com.syvitia.utils.AppUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.Callable;

public class BitmapCache {

	private static BitmapCache sInstance;

	/**
	 * Creates the single instance on first call and takes the class lock only while none exists
	 * yet.
	 */
	public static BitmapCache getInstance() {
		if (sInstance == null) {
			synchronized (BitmapCache.class) {
				if (sInstance == null) {
					sInstance = new BitmapCache();
				}
			}
		}
		return sInstance;
	}

	public interface OnBitmapLoadedListener {
		void onBitmapLoaded(ImageView imageView, Bitmap bitmap, Object... args);
	}

	/**
	 * Maps each path to a soft-referenced bitmap. It is package-visible so ClearCacheCallable can
	 * recycle and clear it under the same lock.
	 */
	HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

	public void loadThumbnail(final ImageView imageView,
			final String path, final int width, final int height,
			final OnBitmapLoadedListener listener) {
		if (TextUtils.isEmpty(path)) {
			Log.e("BitmapCache", "no paths pass in");
			return;
		}

		if (TextUtils.isEmpty(path))
			return;
		SoftReference<Bitmap> ref;
		synchronized (cache) {
			ref = cache.get(path);
		}
		// An entry whose bitmap was already collected falls through to a fresh load, which
		// overwrites the entry.
		if (ref != null) {
			Bitmap bitmap = ref.get();
			if (bitmap != null) {
				listener.onBitmapLoaded(imageView, bitmap, path);
				Log.d("BitmapCache", "hit cache");
				return;
			}
		}
		// Resolved before leaving the UI thread; the background task uses it only to load the
		// fallback drawable.
		final Context appContext = AppUtils.getAppContext(imageView.getContext());
		Task
				.callInBackground(new Callable<Bitmap>() {

					@Override
					public Bitmap call() throws Exception {
						Bitmap bitmap = null;
						// Any exception while extracting the frame is swallowed and treated like a
						// null result.
						try {
							bitmap = VideoFileHelper.createVideoThumbnail(
									path, width, height, 1);
						} catch (Exception e) {
						}
						// The fallback picture is cached under the same path, so later calls for
						// this path reuse it.
						if (bitmap == null) {
							bitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_default_pic);
						}
						Log.e("BitmapCache", "-------thumb------" + bitmap);
						if (!TextUtils.isEmpty(path) && bitmap != null) {
							synchronized (cache) {
								cache.put(path, new SoftReference<Bitmap>(bitmap));
							}
						}
						return bitmap;
					}

				}).continueWith(new Continuation<Bitmap, Void>() {
					// Runs on Task.UI_THREAD_EXECUTOR, so the listener may touch the view;
					// getResult returns the bitmap built above.
					@Override
					public Void then(Task<Bitmap> task)
							throws Exception {
						if (listener != null) {
							listener.onBitmapLoaded(imageView,
									task.getResult(), path);
						}
						return null;
					}
				}, Task.UI_THREAD_EXECUTOR, null);
	}

}
