/*
 * Loads one chat picture for an ImageView in the background and then shows it. loadBitmap first
 * reads the shared ImageCache by file path and decodes the file on a miss. It then fits the bitmap
 * to the view and stores it back, falling back to the placeholder resource when nothing decodes.
 * onPostExecute sets the result on the view and may pass the freshly decoded bitmap to ChatUtils
 * for saving.
 */
package com.syvitia.android.linkmessenger.utils.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.utils.ChatUtils;
import com.syvitia.app.common.storage.FastBlur;
import com.syvitia.app.common.storage.ImageUtil;
import com.syvitia.app.common.thread.CustomAsyncTask;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.utils.AppLogger;
import com.syvitia.utils.DisplayUtil;

import java.io.File;

final class ChatImageTask extends CustomAsyncTask<Void, Void, Bitmap> {

	final ImageCache imageCache;

    final String path;
    
    final ImageView view;
    
	final int placeholderRes;
	final Context context;
	final int reserved;
	final boolean blur;
	/** 所加载图片对应的消息 */
    private final ChatMsg msg;
	/** Bitmap decoded from the file, before cropping or blurring */
	private Bitmap decodedBitmap;

	ChatImageTask(ImageCache imageCache,String path, ImageView view, int placeholderRes, Context context, int reserved, boolean blur,ChatMsg msg) {
		super();
		this.imageCache = imageCache;
		this.path = path;
		this.view = view;
		this.placeholderRes = placeholderRes;
		this.context = context;
		this.reserved = reserved;
		this.blur = blur;
		this.msg = msg;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		return loadBitmap(params);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {

		super.onPostExecute(bitmap);
		if (null != bitmap && !bitmap.isRecycled() ) {
		    
			//设置透明背景
			view.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			//显示图片
			view.setImageBitmap(bitmap);
	        
	        if(msg != null && decodedBitmap != null && !decodedBitmap.isRecycled()){
                if(TextUtils.isEmpty(msg.getMd5())||msg.getMd5().startsWith("https://")){
                    ChatUtils.compressAndSaveImage(msg, decodedBitmap,new File(path));
                }
            }
		}else{
		    AppLogger.logDebug("log", "chatimageView is null:");
		    view.setImageResource(placeholderRes);
		    
		}
	}

	/**
	 * Load image, should be called from background thread
	 */
	private Bitmap loadBitmap(Void... params) {
		
		AppLogger.debugLink("Loading path show" + path);

		// 先从缓存中读取，没有再从路径中读取
		Bitmap bitmap = imageCache.get(path);
		if (bitmap == null || bitmap.isRecycled()) {
		    // A positive rotation degree sends the decode through decodeRotatedFile, bounded by
		    // the screen size; otherwise the file is decoded as is.
		    int nRotate = ImageUtil.getRotateDegree(path);
		    if (nRotate > 0) {

			AppLogger.debugLink("nRotate = " + nRotate);
			bitmap = ImageUtil.decodeRotatedFile(path,DisplayUtil.getScreenWidth(), DisplayUtil.getScreenHeight(),nRotate);
			decodedBitmap = bitmap;
		    } else {
			bitmap = com.syvitia.app.common.storage.ImageUtil.decodeFile(path);
			decodedBitmap = bitmap;
			// 无旋转参数
		    }			
		}

		int imageWidth = view.getWidth();// 得到容器宽度
		int imageHeight = view.getHeight();// 得到容器高度
		// Before layout the view reports 0 for a dimension, so the sizes declared in its layout
		// params are used instead.
		if ((imageWidth == 0) || (imageHeight == 0)) {
		    imageWidth = view.getLayoutParams().width;
		    imageHeight = view.getLayoutParams().height;
		}
		
		if (null == bitmap) {
			// The placeholder is cached under its resource id turned into a string, so later
			// failures with the same placeholder skip decoding it again.
			bitmap = imageCache.get(placeholderRes + "");
			if (null == bitmap || bitmap.isRecycled()) {
				bitmap = BitmapFactory.decodeResource(context.getResources(), placeholderRes);
			    bitmap = ImageCache.centerCropRounded(bitmap,imageWidth, imageHeight, 0);				
				if (null != bitmap && !bitmap.isRecycled()) {
					imageCache.put(placeholderRes + "", bitmap);
				}
			}
		} else {
			if (bitmap != null && !bitmap.isRecycled()) {
				// A cache hit was stored already fitted, so while the view size is unchanged
				// centerCropRounded finds it fits and returns it as is.
				bitmap = ImageCache.centerCropRounded(bitmap,imageWidth, imageHeight, 0);
				if (null != bitmap && !bitmap.isRecycled()) {
					imageCache.put(path, bitmap);
				}
				AppLogger.logDebug("fastblur", "imageUlr: " + path + "--isfastBlur:" + blur);
				// The blurred copy goes under path plus "fastblur", the key showVideoCover reads,
				// while the unblurred one stays under path.
				if (blur) {// 模糊处理
					bitmap = FastBlur.doBlur(bitmap, 10);
					if (null != bitmap && !bitmap.isRecycled()) {
						imageCache.put(path + "fastblur", bitmap);
					}
				}
			} else {
				bitmap = null;
			}
		}
		
		return bitmap;
	}
}
