/*
 * Fills the shared ImageCache for one file path in the background. On a cache miss it decodes the
 * file, rotating it when the rotation degree is positive. It then shrinks the bitmap to the size
 * ChatUtils.scaleImageSize picks and stores it under the path. The task's result is null, so the
 * cache is its only output.
 */
package com.syvitia.android.linkmessenger.utils.img;

import android.graphics.Bitmap;

import com.syvitia.app.common.storage.ImageUtil;
import com.syvitia.app.common.thread.CustomAsyncTask;
import com.syvitia.android.linkmessenger.utils.ChatUtils;
import com.syvitia.utils.AppLogger;
import com.syvitia.utils.DisplayUtil;

/**
 * 读取path的图形
 */
public final class PathBitmapTask extends CustomAsyncTask<Void, Void, Bitmap>{

    final ImageCache imageCache;

    final String path;

    final boolean blur;

    public PathBitmapTask(ImageCache imageCache, String path, boolean blur)
    {
        this.imageCache = imageCache;
        this.path = path;
        this.blur = blur;
    }
    
    @Override
    protected Bitmap doInBackground(Void... params) {
    	
    	AppLogger.debugLink("Loading path start" + path);
        Bitmap bitmap = imageCache.get(path);
        // A cache hit ends the work at once, with nothing decoded or replaced.
        if (bitmap == null || bitmap.isRecycled()) {
            int nRotate = ImageUtil.getRotateDegree(path);
            if (nRotate > 0) {
                AppLogger.debugLink("nRotate = " + nRotate);

                bitmap = ImageUtil.decodeRotatedFile(path,DisplayUtil.getScreenWidth(), DisplayUtil.getScreenHeight(), nRotate);
            } else {
                bitmap = com.syvitia.app.common.storage.ImageUtil.decodeFile(path);
                //无旋转参数
            }
            if (bitmap == null) {
                return null;
            }
            // val[0] and val[1] are the target width and height; centerCropRounded returns the
            // decode unchanged when it already fits within them.
            int[] val = ChatUtils.scaleImageSize(bitmap.getWidth(), bitmap.getHeight());

            //截图处理
            bitmap = ImageCache.centerCropRounded(bitmap, val[0], val[1], 0);
            if (null != bitmap && !bitmap.isRecycled()) {
                imageCache.put(path, bitmap);
            }
        }
    	
    	
    	AppLogger.debugLink("Loading path stop" + path);
    	return null;
    }
}
