/*
 * Recycles every bitmap still reachable in a BitmapCache's map and then empties the map. It holds
 * the map's lock for the whole pass, so loads cannot read or insert entries midway.
 */
package com.syvitia.android.linkmessenger.ui.video;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.Callable;

final class ClearCacheCallable implements Callable {

	final BitmapCache bitmapCache;

	ClearCacheCallable(BitmapCache bitmapCache) {
		this.bitmapCache = bitmapCache;
	}

	@Override
	public Object call() throws Exception {
		synchronized (bitmapCache.cache) {
			for (Map.Entry<String, SoftReference<Bitmap>> item : bitmapCache.cache
					.entrySet()) {
				// Entries whose bitmap was already collected give null here and are simply dropped
				// by the clear.
				Bitmap bitmap = item.getValue().get();
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
			bitmapCache.cache.clear();
		}
		return null;
	}

}
