package com.syvitia.android.linkmessenger.utils.img;

import android.graphics.Bitmap;

import com.syvitia.app.common.storage.ImageUtil;
import com.syvitia.app.common.thread.CustomAsyncTask;

/**
 * Decodes a picked picture in the background and keeps it in the image cache, so its thumbnail
 * shows at once. Unless reload is set, a picture already in the cache is not decoded again.
 */
public final class ImageCache$2 extends CustomAsyncTask<Object, Void, Bitmap> {
    private final ImageCache cache;
    private final String path;
    private final boolean reload;

    public ImageCache$2(ImageCache cache, String path, boolean reload) {
        this.cache = cache;
        this.path = path;
        this.reload = reload;
    }

    @Override
    public Bitmap doInBackground(Object... params) {
        if (path == null || (!reload && cache.get(path) != null)) {
            return null;
        }
        Bitmap bitmap = ImageUtil.decodeFile(path);
        if (bitmap != null) {
            cache.put(path, bitmap);
        }
        return bitmap;
    }
}
