/*
 * Keeps decoded bitmaps in a two-level in-memory cache and loads chat pictures and video covers
 * into ImageViews through it. Bitmaps live in an LruCache bounded in kilobytes. When one leaves
 * it, entryRemoved keeps a soft reference in a ten-entry access-ordered map, and get moves such a
 * bitmap back into the LRU. loadChatImage and showVideoCover run background tasks that decode
 * files and fit them to the view with centerCropRounded. The tasks store results under the file
 * path, or path plus "fastblur" for the blurred copy. Where both locks are held, memoryCache is
 * always taken before softCache.
 */
package com.syvitia.android.linkmessenger.utils.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.app.common.storage.FastBlur;
import com.syvitia.app.common.storage.ImageUtil;
import com.syvitia.app.common.thread.CustomAsyncTask;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.utils.AppLogger;
import com.syvitia.utils.NetworkUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 图像缓存
 */
public class ImageCache {

	private static ImageCache instance = null;

	/**
	 * Second level: soft references to bitmaps that left memoryCache, which the garbage collector
	 * may clear under memory pressure.
	 */
	private static LinkedHashMap<String, SoftReference<Bitmap>> softCache;

	private LruCache<String, Bitmap> memoryCache;

	public static ImageCache getInstance() {
		if (instance == null) {
			synchronized (ImageCache.class) {
				if (instance == null) {
					instance = new ImageCache();
				}
			}
		}

		return instance;
	}

	public ImageCache()
	{
		// The LRU budget is counted in kilobytes, one sixth of the heap limit: a 192 MB limit
		// gives 201326592 / 1024 / 6 = 32768 KB.
		int memClass = (int) Runtime.getRuntime().maxMemory() / 1024 / 6;
		memoryCache = new LruCache<String, Bitmap>(memClass) {

			// Sizes are in kilobytes to match the budget: a 1080x1920 ARGB_8888 bitmap has 4320
			// bytes per row, so 4320 * 1920 / 1024 = 8100 KB.
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Use the size of the image
				return value.getRowBytes() * value.getHeight() / 1024;
			}

			// Runs for evictions, explicit removals and replaced values alike, so each bitmap
			// leaving the LRU gets a soft reference under the same key.
			@Override
			protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
				super.entryRemoved(evicted, key, oldValue, newValue);

				if (oldValue != null) {
					synchronized (softCache) {
						softCache.put(key, new SoftReference<Bitmap>(oldValue));
					}
				}
			}
		};

		// Access-ordered (third argument true), so removeEldestEntry drops the least recently used
		// soft reference once an eleventh one is added.
		softCache = new LinkedHashMap<String, SoftReference<Bitmap>>(10, 0.75f, true) {

			private static final long serialVersionUID = 6040103833179403725L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest) {
				return size() > 10;
			}
		};
	}

	/**
	 * iscome is passed on as the task's blur flag, and type is not read here; a null view returns
	 * before any task is created.
	 */
	public void loadChatImage(ImageView	chatimageView,ChatMsg chatMsg,String path, int defaultRes,Context ct, boolean iscome, int type)
	    {
	        
	        if(chatimageView==null)
	        {
	            return;
	        }
	        CustomAsyncTask task = new ChatImageTask(this,path, chatimageView, defaultRes, ct, 0, iscome,chatMsg);
	        if (NetworkUtils.canExecuteOnExecutor()) {
	            task.executeOnExecutor(CustomAsyncTask.THREAD_POOL_EXECUTOR);
	        } else {
	            task.execute();
	        }
	    }
	/**
	    *显示视频封面
	    */
	   public void showVideoCover(final ImageView imageView, final String path,final boolean isCome, final boolean blur){
	       
	       AppLogger.logDebug("", "showVideoCorver:" + path+" isCome: "+isCome);
	       final CustomAsyncTask<Void, Void, Bitmap> loadVideoBitmapTask = new CustomAsyncTask<Void, Void, Bitmap>() {

	           @Override
	           protected Bitmap doInBackground(Void... params) {
	               Bitmap bitmap = null;
	               //没有缓存  读取本地缓存视频
	               if (path != null && new File(path).exists()) {
	                   bitmap = com.syvitia.app.common.storage.ImageUtil.decodeFile(path);
	               }
	               
	               if (null != bitmap && !bitmap.isRecycled()) {
	                   int imageWidth = imageView.getWidth();//得到容器宽度
	                   int imageHeight = imageView.getHeight();//得到容器高度
	                   if ((imageWidth == 0) || (imageHeight == 0)) {
	                       imageWidth = imageView.getLayoutParams().width;
	                       imageHeight = imageView.getLayoutParams().height;
	                   }
	                   // Both ratios are truncated to one decimal, so nearly equal shapes crop
	                   // nothing: a 1920x1080 cover gives 1.777 -> 1.7, and a 300x300 view gives
	                   // 1.0.
	                   double bitScale = new BigDecimal(bitmap.getWidth() * 1.0 / (bitmap.getHeight() * 1.0))
	                           .setScale(1, RoundingMode.DOWN).doubleValue();
	                   // Without a usable view height the view ratio falls back to the cover's
	                   // own, and neither aspect crop below runs.
	                   double resScale = (imageHeight == 0) ? bitScale : new BigDecimal(imageWidth * 1.0 / (imageHeight * 1.0))
	                           .setScale(1, RoundingMode.DOWN).doubleValue();
	                   AppLogger.logDebug("showChatImage:",
	                           "bitScale:" + bitScale + "  resScale:" + resScale + " w:" + imageWidth + " h:" + imageHeight + " bmpw:" + bitmap.getWidth() + " bmpH:"
	                                   + bitmap.getHeight());
	                   // Cover wider than the view: keep the full height and a centered width of
	                   // height * resScale, e.g. 1080 * 1.0 = 1080 columns starting at (1920 -
	                   // 1080) / 2 = 420.
	                   if (bitScale > resScale) {//截取宽度
	                       try {
	                           int chw = (int) (bitmap.getHeight() * resScale);
	                           bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - chw) / 2, 0, chw, bitmap.getHeight());
	                       } catch (Throwable e) {
	                           //裁剪失败时保留原图
	                       }
	                   } else if (bitScale < resScale) {//截取高度
	                       try {
	                           // Cover taller than the view: keep the full width and a centered
	                           // height of width / resScale.
	                           int chh = (int) (bitmap.getWidth() / resScale);
	                           bitmap = Bitmap.createBitmap(bitmap, 0, (bitmap.getHeight() - chh) / 2, bitmap.getWidth(), chh);
	                       } catch (Throwable e) {
	                           //裁剪失败时保留原图
	                       }
	                   }
	                   bitmap = centerCropRounded(bitmap,imageWidth, imageHeight, 0);
	                   if (null != bitmap && !bitmap.isRecycled()) {
	                       ImageCache.this.put(path, bitmap);
	                   }
	                   if (blur) {//模糊处理
	                       long time = System.currentTimeMillis();
	                       bitmap = FastBlur.doBlur(bitmap, 10);
	                       if (null != bitmap && !bitmap.isRecycled()) {
	                           ImageCache.this.put(path + "fastblur", bitmap);
	                       }
	                       AppLogger.logDebug("fastblur", "fastblur" + (System.currentTimeMillis() - time));
	                   }
	               }
	               return bitmap;
	           }

	           @Override
	           protected void onPreExecute() {
	               // The broken-picture drawable serves both as the loading image and, in
	               // onPostExecute, as the failure image.
	               imageView.setImageResource(R.drawable.ic_crack_picture);
	               super.onPreExecute();
	           }

	           @Override
	           protected void onPostExecute(Bitmap bitmap){
	               super.onPostExecute(bitmap);
	               if (null != bitmap && !bitmap.isRecycled()) {
	                   AppLogger.logDebug("", "showVideoCorver:" + path+" isCome: "+isCome);
	                   imageView.setImageBitmap(bitmap);
	               } else {
	                   imageView.setImageResource(R.drawable.ic_crack_picture);
	               }
	           }
	       };

	       Bitmap bitmap = null;
	       // The cache is checked on the calling thread first, with the same key the task writes
	       // for this blur setting, so a hit shows at once and no task starts.
	       if (blur) {//模糊处理
	           bitmap = getInstance().get(path+"fastblur");
	       } else {
	           bitmap = getInstance().get(path);
	       }

	       if (null != bitmap && !bitmap.isRecycled()) {//有缓存

	           //显示图片
	           imageView.setImageBitmap(bitmap);
	       } else {
	           if (NetworkUtils.canExecuteOnExecutor()) {
	               loadVideoBitmapTask.executeOnExecutor(CustomAsyncTask.THREAD_POOL_EXECUTOR);
	           } else {
	               loadVideoBitmapTask.execute();
	           }
	       }
	   }
	    /**
	     * 把图片按比例缩放到指定宽度，高度，并替换为具有删除圆角的图片
	     *
	     * @param bmp       原始图片
	     * @param newWidth  新图片的宽度
	     * @param newHeight 新图片的高度
	     * @param radius    四个圆角的角半径，单位像素
	     * @return 新的图片
	     */
	    static Bitmap centerCropRounded(Bitmap bmp, int newWidth, int newHeight, int radius) {
	        if (bmp == null || bmp.isRecycled()) {
	            return null;
	        }
	        Bitmap bitmapReturn = null;
	        try {
	            int width = bmp.getWidth();
	            int height = bmp.getHeight();
	            // A source that already fits inside the target in both dimensions comes back as
	            // is, with no copy and no rounded corners.
	            if ((width <= newWidth) && (height <= newHeight)) {
	                return bmp;
	            }
	            float scaleWidth = ((float) newWidth) / width;
	            float scaleHeight = ((float) newHeight) / height;
	            Matrix matrix = null;

	            int startX = 0;
	            int startY = 0;

	            // The larger factor is used so the scaled image covers the target, and the other
	            // dimension is cropped evenly: 2000x1000 into 500x500 gives factors 0.25 and 0.5,
	            // so scale 0.5 over a 1000-wide window from x = 500, giving 500x500.
	            if (Math.abs(scaleWidth) < Math.abs(scaleHeight)) {
	                matrix = new Matrix();
	                matrix.postScale(scaleHeight, scaleHeight);

	                width = (int) (newWidth / scaleHeight);
	                startX = (bmp.getWidth() - width) / 2;
	            } else {
	                matrix = new Matrix();
	                matrix.postScale(scaleWidth, scaleWidth);

	                height = (int) (newHeight / scaleWidth);
	                startY = (bmp.getHeight() - height) / 2;
	            }
	            // If this throws, bitmapReturn stays null, the drawing below fails on it, and the
	            // method returns null.
	            bitmapReturn = Bitmap.createBitmap(bmp, startX, startY, width, height, matrix, false);
	        } catch (Throwable e) {
	            e.printStackTrace();
	        }

	        Bitmap output = null;
	        try {
	            output = Bitmap.createBitmap(bitmapReturn.getWidth(), bitmapReturn.getHeight(), Bitmap.Config.ARGB_8888);
	            final Canvas canvas = new Canvas(output);

	            final int color = 0xff000000;
	            final Paint paint = new Paint();
	            final Rect rect = new Rect(0, 0, output.getWidth(), output.getHeight());
	            final RectF rectF = new RectF(rect);

	            final int saveFlags = Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
	                    | Canvas.MATRIX_SAVE_FLAG
	                    | Canvas.CLIP_SAVE_FLAG
	                    | Canvas.CLIP_TO_LAYER_SAVE_FLAG
	                    | Canvas.FULL_COLOR_LAYER_SAVE_FLAG;

	            // Corners are cut by drawing an opaque round rect into an offscreen layer and then
	            // the bitmap with SRC_IN, which keeps bitmap pixels only where the rect was drawn;
	            // with radius 0, as every caller here passes, the output is a plain ARGB_8888
	            // copy.
	            int id = canvas.saveLayer(rectF, null, saveFlags);

	            paint.setAntiAlias(true);
	            paint.setColor(color);
	            canvas.drawARGB(0, 0, 0, 0);
	            canvas.drawRoundRect(rectF, radius, radius, paint);

	            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	            canvas.drawBitmap(bitmapReturn, rect, rect, paint);
	            canvas.restoreToCount(id);
	        } catch (Throwable e) {
	            if (bitmapReturn != null) {
	                bitmapReturn.recycle();
	            }
	            bitmapReturn = null;
	            return output;
	        }

	        // 回收缩放后的中间图片
	        if ((bitmapReturn != null) && (output != bitmapReturn)) {
	            bitmapReturn.recycle();
	            bitmapReturn = null;
	        }
	        return output;
	    }
	    /**
	     * 写内存缓存
	     * 
	     * @param imgUrl
	     *            图片名称，作为缓存索引
	     * @param bmp
	     *            图片对象
	     */
	    public final void put(String imgUrl, Bitmap bmp) {
	        // Null and recycled bitmaps are ignored, so a failed decode never overwrites an entry;
	        // an existing key is replaced, and the old bitmap moves into softCache through
	        // entryRemoved.
	        if (bmp == null || bmp.isRecycled())
	            return;

	        if (null != bmp) {
	            synchronized (memoryCache) {
	                memoryCache.put(imgUrl, bmp);
	            }
	        }
	    }
	    /**
	     * 读内存缓存
	     * 
	     * @param imageUrl
	     *            图片名称，作为缓存索引
	     * @return 获取的图片对象，没有则返回null
	     */
	    public final Bitmap get(String imageUrl) {
	        Bitmap bmp = null;

	        if (TextUtils.isEmpty(imageUrl)) {
	            return bmp;
	        }

	        // first try the hard reference cache
	        synchronized (memoryCache) {
	            // get值的时候，会自动加到列表前面
	            // 硬缓存中获取
	            bmp = memoryCache.get(imageUrl);
	            // memoryCache.remove fires entryRemoved, so this reordering also leaves a soft
	            // reference to bmp in softCache under the same key.
	            if (bmp != null && !bmp.isRecycled()) {
	                // bitmap found in hard cache
	                // Move element to first position, so that it is removed last
	                memoryCache.remove(imageUrl);
	                memoryCache.put(imageUrl, bmp);
	                return bmp;
	            }
	        }

	        // then try the soft reference cache
	        synchronized (memoryCache) {
	        // Holding memoryCache around softCache keeps the same lock order as put, whose
	        // evictions lock softCache inside entryRemoved.
	        synchronized (softCache) {
	            // 软缓存中获取
	            SoftReference<Bitmap> bitmapReference = softCache.get(imageUrl);
	            if (bitmapReference != null) {
	                bmp = bitmapReference.get();
	                if (bmp != null && !bmp.isRecycled()) {
	                    // Bitmap found in soft cache
	                    // 复制到硬缓存中
	                    memoryCache.put(imageUrl, bmp);
	                    // 删除软缓存
	                    softCache.remove(imageUrl);
	                    return bmp;
	                } else {
	                    // A reference that the collector cleared, or whose bitmap was recycled, is
	                    // dropped so the key simply misses next time.
	                    softCache.remove(imageUrl);
	                }
	            }
	        }
	        }

	        return null;
	    }
	    
	    /**
	     * 清除某个图片内存缓存
	     */
	    public final void remove(String imageUrl) {
	        // memoryCache goes first because its removal fires entryRemoved, which puts the bitmap
	        // into softCache; removing from softCache afterwards clears that copy too.
	        synchronized (memoryCache) {
	            memoryCache.remove(imageUrl);
	        }
	        synchronized (softCache) {
	            softCache.remove(imageUrl);
	        }
	    }

	/**
	 * Decodes a picked picture in the background and keeps it in the image cache, so its thumbnail
	 * shows at once. Unless reload is set, a picture already in the cache is not decoded again.
	 */
	public static final class DecodeToCacheTask extends CustomAsyncTask<Object, Void, Bitmap> {
		private final ImageCache cache;
		private final String path;
		private final boolean reload;

		public DecodeToCacheTask(ImageCache cache, String path, boolean reload) {
			this.cache = cache;
			this.path = path;
			this.reload = reload;
		}

		@Override
		public Bitmap doInBackground(Object... params) {
			// A null path returns null, and so does a cache hit unless reload is set, in which
			// case the file is decoded again.
			if (path == null || (!reload && cache.get(path) != null)) {
				return null;
			}
			// The full decode is stored unfitted under the bare path, the same key the
			// view-fitting tasks use, so it replaces any fitted copy there.
			Bitmap bitmap = ImageUtil.decodeFile(path);
			if (bitmap != null) {
				cache.put(path, bitmap);
			}
			return bitmap;
		}
	}
}
