/*
 * Shows chat and location-share images inside a message bubble. An image can come from a memory
 * cache, a local path or a remote http(s) URL, optionally blurred. currentPath holds the most
 * recent target, and both getOptions and the async callbacks compare against it. Remote loads
 * report to ImageLoadCallback. Global loads blur the result into the view when asked. Chat
 * originals load into a hidden ImageView, are saved, shown here and have their path written to the
 * chat store. Location loads save into the disk cache and call showImage again only if currentPath
 * still matches.
 */
package com.syvitia.android.linkmessenger.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.utils.ChatUtils;
import com.syvitia.android.linkmessenger.utils.img.ImageCache;
import com.syvitia.android.linkmessenger.utils.img.ImageOptions;
import com.syvitia.app.common.storage.ImageEffects;
import com.syvitia.app.common.storage.ImageUtil;
import com.syvitia.app.common.storage.StorageUtil;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.utils.AppLogger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

/**
 * 聊天图片显示
 */
public class BubbleImageLoadView extends ImageView {

	/**
	 * Options with a placeholder; this field and defaultOptions are built lazily in getOptions.
	 */
	private DisplayImageOptions imageOptions;
	/**
	 * Chat loading options. showImage compares against this field by identity to decide whether to
	 * show the black mask.
	 */
	private DisplayImageOptions defaultOptions;
	/**
	 * Offscreen target, so loading an original does not change what this view shows until the
	 * callback redisplays it.
	 */
	private ImageView tempImageView;

	/**
	 * Client message id from the last local-branch showImage call that had a chat message.
	 */
	private String lastMsgId;
	private String currentPath;

	public BubbleImageLoadView(Context context) {
		super(context);
	}

	public BubbleImageLoadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BubbleImageLoadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 加载位置分享图片
	 */
	public void loadLocationImage(String url, boolean blur) {
		// A disk-cache hit is shown from its file path right away. Otherwise a placeholder is
		// shown and a load starts whose callback saves the image and shows it again.
		currentPath = url;
		ImageOptions.getInstance();
	    DisplayImageOptions options = ImageOptions.getPictureOptions(getContext(), true);
		File file = ImageLoader.getInstance().getDiskCache().get(url);
		if (file != null && file.exists()) {
			showImage(null, file.getPath(), false, blur, options, R.drawable.location_default_img);
		} else {
            // A bitmap cached under this fixed key serves as the placeholder when present and not
            // recycled.
            Bitmap map = ImageCache.getInstance().get("2130838226");
            if (map != null && !map.isRecycled()) {
                setImageBitmap(map);
            } else {
                showImage(null, "", false, blur, options, R.drawable.location_default_img);
            }
            // The placeholder call to showImage has just set currentPath to the empty string.
            // Restoring it to url lets the callback's currentPath check match.
            currentPath = url;
			ImageLoader.getInstance().loadImage(url, null, null, new ImageLoadCallback(url, blur, options, R.drawable.location_default_img, ImageLoadCallback.TYPE_NORMAL), null);
		}
	}

    /**
     * Returns imageOptions for originals or when mark equals currentPath, and defaultOptions
     * otherwise. For example, with currentPath "a.jpg", mark "a.jpg" gives imageOptions and mark
     * "b.jpg" gives defaultOptions.
     */
    public final DisplayImageOptions getOptions(boolean isOriginal, String mark) {
        if (defaultOptions == null) {
            ImageOptions.getInstance();
            defaultOptions = ImageOptions.getChatLoadingOptions(true);
        }
        if (imageOptions == null) {
            ImageOptions.getInstance();
            imageOptions = ImageOptions.getOptionsWithPlaceholder(true, -1);
        }
        DisplayImageOptions options;
        if (isOriginal) {
            options = imageOptions;
        } else {
            if (currentPath != null && currentPath.equals(mark)) {
                options = imageOptions;
            } else {
                options = defaultOptions;
            }
        }
        return options;
    }

    /**
     * 显示占位图
     */
    public final void showLoadingImage(String url, boolean blur) {
        // getOptions runs before showImage updates currentPath, so it compares url with the
        // previous target; a repeated call for the same url gets imageOptions.
        showImage(null, url, false, blur, getOptions(false, url), R.drawable.chat_img_loading);
    }

    public final void showImage(ChatMsg chatMsg, String url, boolean isOriginal, boolean blur, DisplayImageOptions options, int defaultImage) {
        // currentPath is updated first, so async callbacks started earlier see that a newer target
        // replaced theirs.
        currentPath = url;

        // 网络图片
        if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
            // Originals load into tempImageView and reach this view only through the TYPE_CHAT
            // callback.
            if (isOriginal) {
                if (tempImageView == null) {
                    tempImageView = new ImageView(getContext());
                }
                ImageLoader.getInstance().displayImage(url, tempImageView, imageOptions, new ImageLoadCallback(chatMsg, blur, ImageLoadCallback.TYPE_CHAT));
            } else {
                ImageLoader.getInstance().displayImage(url, this, options, new ImageLoadCallback(null, blur, ImageLoadCallback.TYPE_GOLBAL));
            }
        } else {
            Bitmap map;
            // Blurred bitmaps are cached under the url with "fastblur" appended.
            if (blur) {
                map = ImageCache.getInstance().get(url + "fastblur");
            } else {
                map = ImageCache.getInstance().get(url);
            }
            if (map != null && !map.isRecycled()) {
                setImageBitmap(map);
                if (chatMsg != null && (TextUtils.isEmpty(chatMsg.getMd5()) || chatMsg.getMd5().startsWith("https://"))) {
                	ChatUtils.compressAndSaveImage(chatMsg, map, new File(url));
                }
            } else {
                // Returns without starting another load when url equals the path StorageUtil gives
                // for the previous message id with argument 1.
                if (lastMsgId != null && StorageUtil.getImageCachePath(lastMsgId, 1).equals(url)) {
                    return;
                }
                // 没判断原始图片和压缩图片，只判断异步加载没有图片的时候，默认有个图，降低灰色闪的问题。
                if (options == defaultOptions) {
                    setImageResource(R.drawable.black_mask);
                }
                // The load is handed to ImageCache along with this view, the message and the
                // fallback image.
                ImageCache.getInstance().loadChatImage(this, chatMsg, url, defaultImage, getContext(), blur, 0);
            }
            if (chatMsg != null) {
                // Recorded after the check above, so that check always compares against the
                // previous message.
                lastMsgId = chatMsg.getClientMsgID();
            }
        }
    }

	/**
	 * The type decides what onLoadingComplete does: TYPE_GOLBAL blurs into the view, TYPE_CHAT
	 * saves and records an original, and TYPE_NORMAL saves a location image and shows it again.
	 */
	private final class ImageLoadCallback implements ImageLoadingListener {

		private static final int TYPE_GOLBAL = 0;
		private static final int TYPE_NORMAL = 1;
		private static final int TYPE_CHAT   = 2;

		private boolean blur;
		private int type;
		private ChatMsg chatMsg;
		/** 指定位置文件路径  */
		private String filePath;
		/** 指定位置配置 */
		private DisplayImageOptions options;
		private int defaultImage;

		/**
		 * Location-load constructor: keeps the path, blur flag and options for the later showImage
		 * call, and sets type to TYPE_NORMAL with the location default image.
		 */
		public ImageLoadCallback(String filePatn, boolean blur, DisplayImageOptions options, int defaultImage, int type) {
			this.filePath = filePatn;
			this.blur = blur;
			this.options = options;
			this.defaultImage = R.drawable.location_default_img;
			this.type = TYPE_NORMAL;
		}

		/**
		 * Chat and global constructor; filePath and options stay null.
		 */
		public ImageLoadCallback(ChatMsg chatMsg, boolean blur, int type) {
			this.blur = blur;
			this.type = type;
			this.chatMsg = chatMsg;
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			AppLogger.debugLink("Bubblen = onLoadingFailed" + imageUri);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap is ignored for every type.
			if (loadedImage != null) {
				switch (type) {
				case TYPE_GOLBAL:
					// Without blur nothing happens here, since the loader has already displayed
					// into the view; with blur, a blurred copy replaces it.
					if (blur) {
                        System.currentTimeMillis();
                        loadedImage = ImageEffects.blur(loadedImage, 10);
						((ImageView) view).setImageBitmap(loadedImage);
					}
					break;
				case TYPE_CHAT:
                    AppLogger.debugLink("Bubblen = onLoadingComplete" + imageUri);
                    // If the disk-cache file is missing, the bitmap is saved under a cache path
                    // built from the message id and that path is used. The image is then shown in
                    // this view, the path is stored on the message and in the chat store, and the
                    // image is compressed and saved.
                    File file = ImageLoader.getInstance().getDiskCache().get(imageUri);
                    String path = file.getPath();
                    if (!file.exists()) {
                        path = StorageUtil.getImageCachePath(chatMsg.getClientMsgID(), 0);
                        ImageUtil.saveBitmap(loadedImage, path);
                    }
                    // 未下载也可以显示
                    ImageLoader.getInstance().displayImage(imageUri, BubbleImageLoadView.this, imageOptions, null);
                    // 修改缓存路径
                    chatMsg.setFilePath(path);
                    ImCoreProvider.getInstance().getChatDao().updateStatusAndPath(chatMsg.getClientMsgID(), chatMsg.getChatFriend(), 3, 0, 5, path);
					ChatUtils.compressAndSaveImage(chatMsg, loadedImage, file);
					break;
				case TYPE_NORMAL:
					// If the disk-cache file is missing, the bitmap is saved to the path the disk
					// cache reports. showImage runs again only if that save succeeded and
					// currentPath still equals the loaded URI. An existing file needs only the URI
					// match.
					File cacheFile = ImageLoader.getInstance().getDiskCache().get(imageUri);
					if (!cacheFile.exists()) {
						String cachePath = cacheFile.getPath();
						boolean bSave = false;
						if (!TextUtils.isEmpty(cachePath)) {
							bSave = ImageUtil.saveBitmap(loadedImage, cachePath);
						}
						if (bSave && imageUri.equals(currentPath)) {
						    showImage(null, filePath, false, blur, options, defaultImage);
						}
					} else {
						if (imageUri.equals(currentPath)) {
						    showImage(null, filePath, false, blur, options, defaultImage);
						}
					}
					break;
				}
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	}

}
