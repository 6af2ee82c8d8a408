/*
 * Builds Universal Image Loader DisplayImageOptions presets for image views; every preset decodes
 * to RGB_565, and they differ in placeholder drawables, memory and disk caching, scale type, EXIF
 * handling and displayer. Each call builds a fresh options object from a new builder, and
 * getPictureOptions alone keeps state, a cached corner size in a static field. For local files,
 * getOptionsForFile and getOptionsForLocalPath decode a small file up front and use it as its own
 * placeholder, falling back to a drawable-placeholder preset when the file is large or the decode
 * fails.
 */
package com.syvitia.android.linkmessenger.utils.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.app.common.storage.ImageUtil;
import com.syvitia.utils.FileUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

/**
 * 图片加载选项
 */
public class ImageOptions {

    private static volatile ImageOptions instance;

    /**
     * Lazily created under the class lock; the presets themselves are static and are reached
     * without an instance.
     */
    public static synchronized ImageOptions getInstance() {
        if (instance == null) {
            instance = new ImageOptions();
        }
        return instance;
    }

    /**
     * This and getSmallPicOptionsNoFade differ only in the boolean they pass, which
     * buildSmallPicOptions passes to cacheOnDisk.
     */
    public static DisplayImageOptions getSmallPicOptions() {
        return buildSmallPicOptions(true, R.drawable.ic_dynamic_default_small_pic,
                R.drawable.ic_dynamic_crack_small_pic);
    }

    public static DisplayImageOptions getSmallPicOptionsNoFade() {
        return buildSmallPicOptions(false, R.drawable.ic_dynamic_default_small_pic,
                R.drawable.ic_dynamic_crack_small_pic);
    }

    /**
     * Shared by the small-picture getters and getPhotoOptions: the loading drawable shows during
     * the load and the failure drawable covers both an empty URI and a failed load, with
     * power-of-two downsampling.
     */
    private static DisplayImageOptions buildSmallPicOptions(boolean diskCache, int loadingResId, int failResId) {
        DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();
        b.showImageOnLoading(loadingResId);
        b.showImageForEmptyUri(failResId);
        b.showImageOnFail(failResId);
        b.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        b.cacheInMemory(true);
        b.cacheOnDisk(diskCache);
        b.considerExifParams(true);
        DisplayImageOptions.Builder configured = b.bitmapConfig(Bitmap.Config.RGB_565);
        configured.displayer(new SimpleBitmapDisplayer());
        return configured.build();
    }

    /**
     * Unlike getSmallPicOptions, keeps loaded photos out of the disk cache.
     */
    public static DisplayImageOptions getPhotoOptions() {
        return buildSmallPicOptions(false, R.drawable.ic_dynamic_photo_default,
                R.drawable.ic_dynamic_photo_crack);
    }

    /**
     * Example: width -1, or a height of 5000 when ImageUtil.isLongImage accepts the size, gives
     * NONE; a long image 3000 high, or any other size, stays NONE_SAFE.
     */
    private static ImageScaleType scaleTypeFor(int width, int height) {
        ImageScaleType scaleType = ImageScaleType.NONE_SAFE;
        if (width == -1 || (ImageUtil.isLongImage(width, height) && height >= 4000)) {
            scaleType = ImageScaleType.NONE;
        }
        return scaleType;
    }

    private static DisplayImageOptions getOptionsForSize(int width, int height, boolean diskCache) {
        return buildPhotoOptions(true, scaleTypeFor(width, height));
    }

    /**
     * Photo placeholders: the default photo drawable while loading, the crack drawable for an
     * empty URI or a failure; no displayer is set, so the builder's own applies.
     */
    public static DisplayImageOptions buildPhotoOptions(boolean diskCache, ImageScaleType scaleType) {
        DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();
        b.showImageOnLoading(R.drawable.ic_dynamic_photo_default);
        b.showImageForEmptyUri(R.drawable.ic_dynamic_photo_crack);
        b.showImageOnFail(R.drawable.ic_dynamic_photo_crack);
        b.cacheInMemory(true);
        b.cacheOnDisk(diskCache);
        b.considerExifParams(true);
        b.imageScaleType(scaleType);
        return b.bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public static DisplayImageOptions getOptionsForFile(String path, int width, int height,
            boolean diskCache) {
        DisplayImageOptions options = null;
        // An empty path or a missing file goes straight to the size-based preset.
        if (!TextUtils.isEmpty(path) && FileUtils.fileExists(path)) {
            ImageScaleType scaleType = scaleTypeFor(width, height);
            try {
                // Files over 20 * 1024 = 20480 bytes also use the size-based preset; a file of,
                // say, 15000 bytes is decoded and its bitmap becomes both the loading and the
                // failure image, so the view shows the local picture at once.
                if (FileUtils.getPathSize(path) > 20 * 1024) {
                    options = getOptionsForSize(width, height, true);
                } else {
                    Bitmap smallBitmap = ImageUtil.decodeBitmap(path);
                    if (smallBitmap != null) {
                        DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();
                        b.showImageOnLoading(new BitmapDrawable(smallBitmap));
                        b.showImageForEmptyUri(R.drawable.ic_dynamic_photo_crack);
                        b.showImageOnFail(new BitmapDrawable(smallBitmap));
                        b.cacheInMemory(true);
                        b.cacheOnDisk(true);
                        b.considerExifParams(true);
                        b.imageScaleType(scaleType);
                        options = b.bitmapConfig(Bitmap.Config.RGB_565).build();
                    }
                }
            } catch (OutOfMemoryError | Exception io) {
            }
            // Any exception or OutOfMemoryError while sizing or decoding, or a null decode, leaves
            // options null here, and the photo preset with the same scale type is used instead.
            if (options == null) {
                options = buildPhotoOptions(true, scaleType);
            }
        } else {
            options = getOptionsForSize(width, height, true);
        }
        return options;
    }

    /**
     * 获取小图标
     * @param path 图片路径
     */
    public static DisplayImageOptions getOptionsForLocalPath(String path, boolean diskCache) {
        DisplayImageOptions options = null;
        // Unlike getOptionsForFile, the file is not checked for existence and the scale type is
        // fixed at power-of-two sampling; every fallback is getDefaultPhotoOptions(true).
        if (TextUtils.isEmpty(path)) {
            options = getDefaultPhotoOptions(true);
        } else {
            try {
                // Same 20480-byte cutoff as getOptionsForFile, with the same swallowed errors
                // ending in the fallback below.
                if (FileUtils.getPathSize(path) > 20 * 1024) {
                    options = getDefaultPhotoOptions(true);
                } else {
                    Bitmap smallBitmap = ImageUtil.decodeBitmap(path);
                    if (smallBitmap != null) {
                        DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();
                        b.showImageOnLoading(new BitmapDrawable(smallBitmap));
                        b.showImageForEmptyUri(R.drawable.ic_dynamic_photo_crack);
                        b.showImageOnFail(new BitmapDrawable(smallBitmap));
                        b.cacheInMemory(true);
                        b.cacheOnDisk(true);
                        b.considerExifParams(true);
                        b.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
                        DisplayImageOptions.Builder configured = b.bitmapConfig(Bitmap.Config.RGB_565);
                        configured.displayer(new SimpleBitmapDisplayer());
                        options = configured.build();
                    }
                }
            } catch (OutOfMemoryError | Exception io) {
            }
            if (options == null) {
                options = getDefaultPhotoOptions(true);
            }
        }
        return options;
    }

    /**
     * 默认图片获取
     * @param diskCache 磁盘缓存
     */
    public static DisplayImageOptions getDefaultPhotoOptions(boolean diskCache) {
        // Same placeholders as buildPhotoOptions, but also clears the view before each load so a
        // recycled view does not show its previous image.
        DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();
        b.showImageOnLoading(R.drawable.ic_dynamic_photo_default);
        b.showImageForEmptyUri(R.drawable.ic_dynamic_photo_crack);
        b.showImageOnFail(R.drawable.ic_dynamic_photo_crack);
        b.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        b.cacheInMemory(true);
        b.considerExifParams(true);
        b.resetViewBeforeLoading(true);
        b.cacheOnDisk(diskCache);
        DisplayImageOptions.Builder configured = b.bitmapConfig(Bitmap.Config.RGB_565);
        configured.displayer(new SimpleBitmapDisplayer());
        return configured.build();
    }

    /**
     * 聊天内容默认图片
     */
    public static DisplayImageOptions getChatLoadingOptions(boolean diskCache) {
        // The chat loading drawable serves for the loading, empty-URI and failure states alike.
        DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();
        b.showImageForEmptyUri(R.drawable.chat_img_loading);
        b.cacheOnDisk(true);
        b.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        b.showImageOnFail(R.drawable.chat_img_loading);
        b.showImageOnLoading(R.drawable.chat_img_loading);
        b.cacheInMemory(true);
        b.considerExifParams(true);
        b.bitmapConfig(Bitmap.Config.RGB_565);
        b.displayer(new SimpleBitmapDisplayer());
        return b.build();
    }

    /**
     * 获取带默认图片的加载选项
     * @param defaultResId 默认图片
     */
    public static DisplayImageOptions getOptionsWithPlaceholder(boolean diskCache, int defaultResId) {
        DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();
        b.cacheOnDisk(true);
        b.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        b.cacheInMemory(true);
        b.considerExifParams(true);
        b.bitmapConfig(Bitmap.Config.RGB_565);
        b.displayer(new SimpleBitmapDisplayer());
        // A defaultResId of 0 or below sets no placeholder for any of the three states.
        if (defaultResId > 0) {
            b.showImageForEmptyUri(defaultResId);
            b.showImageOnFail(defaultResId);
            b.showImageOnLoading(defaultResId);
        }
        return b.build();
    }

    private static int cachedCornerSize;

    /**
     * 聊天图片的默认图片
     */
    public static DisplayImageOptions getPictureOptions(Context context, boolean useCorner) {

        DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();
        b.showImageForEmptyUri(R.drawable.ic_crack_picture);
        b.cacheOnDisk(true);
        b.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        b.showImageOnFail(R.drawable.ic_crack_picture);
        b.showImageOnLoading(R.drawable.location_default_img);
        b.cacheInMemory(true);
        b.considerExifParams(true);
        DisplayImageOptions.Builder configured = b.bitmapConfig(Bitmap.Config.RGB_565);

        // The corner size is read from resources once and kept in a static field; a dimension that
        // resolves to 0 is read again on each call, and it is read even when useCorner is false.
        if (cachedCornerSize == 0) {
            cachedCornerSize = context.getResources().getDimensionPixelSize(R.dimen.chat_corner_size);
        }
        if (useCorner) {
            // configured is the same builder as b, so the rounded displayer ends up in the
            // b.build() result; without useCorner the builder's default displayer applies.
            configured.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(cachedCornerSize));
        }
        return b.build();
    }

    /**
     * No placeholders; clears the view before loading and leaves disk caching and scale type to
     * the caller.
     */
    public static DisplayImageOptions buildScaledOptions(boolean diskCache, ImageScaleType scaleType) {
        DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();
        b.resetViewBeforeLoading(true);
        b.cacheOnDisk(diskCache);
        b.imageScaleType(scaleType);
        b.cacheInMemory(true);
        b.considerExifParams(true);
        b.bitmapConfig(Bitmap.Config.RGB_565).displayer(new SimpleBitmapDisplayer());
        return b.build();
    }

    private final int defaultCornerSize = 8;

    /**
     * Fades each loaded image in over 100 ms; disk caching is not set, so the builder default
     * applies, and no loading placeholder is shown.
     */
    public static DisplayImageOptions getBlurredOptions() {
        DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();
        b.showImageForEmptyUri(R.drawable.ic_dynamic_crack_pic);
        b.cacheInMemory(true);
        b.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        b.showImageOnFail(R.drawable.ic_dynamic_crack_pic);
        b.considerExifParams(true);
        b.bitmapConfig(Bitmap.Config.RGB_565).displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(100));
        return b.build();
    }

    /**
     * 动态图片默认加载
     */
    public static DisplayImageOptions getDynamicPicOptions() {
        // No loading placeholder, no EXIF handling and no displayer; the view is cleared before
        // loading and the crack drawable covers empty URIs and failures.
        DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();
        b.showImageForEmptyUri(R.drawable.ic_dynamic_crack_pic);
        b.cacheInMemory(true);
        b.resetViewBeforeLoading(true);
        b.cacheOnDisk(true);
        b.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        b.showImageOnFail(R.drawable.ic_dynamic_crack_pic);
        b.resetViewBeforeLoading(true);
        b.bitmapConfig(Bitmap.Config.RGB_565);
        return b.build();
    }

    /**
     * Same as getBlurredOptions plus disk caching and clearing the view before loading.
     */
    public static DisplayImageOptions getBlurredDynamicOptions() {
        DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();
        b.showImageForEmptyUri(R.drawable.ic_dynamic_crack_pic);
        b.cacheInMemory(true);
        b.cacheOnDisk(true);
        b.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        b.showImageOnFail(R.drawable.ic_dynamic_crack_pic);
        b.resetViewBeforeLoading(true);
        b.considerExifParams(true);
        b.bitmapConfig(Bitmap.Config.RGB_565).displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(100));
        return b.build();
    }

    public static DisplayImageOptions getBlurredPhotoOptions() {
        // Sets no placeholders at all, so the cleared view stays empty while loading and after a
        // failure.
        DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();
        b.cacheInMemory(true);
        b.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        b.resetViewBeforeLoading(true);
        b.considerExifParams(true);
        b.bitmapConfig(Bitmap.Config.RGB_565).displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(100));
        return b.build();
    }

    public static DisplayImageOptions getSmallPicOptionsNoCache() {
        // Same drawables as getSmallPicOptions but with both memory and disk caching off, so each
        // display loads the image again.
        DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();
        b.showImageOnLoading(R.drawable.ic_dynamic_default_small_pic);
        b.showImageForEmptyUri(R.drawable.ic_dynamic_crack_small_pic);
        b.showImageOnFail(R.drawable.ic_dynamic_crack_small_pic);
        b.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
        b.cacheInMemory(false);
        b.cacheOnDisk(false);
        b.considerExifParams(true);
        DisplayImageOptions.Builder configured = b.bitmapConfig(Bitmap.Config.RGB_565);
        configured.displayer(new SimpleBitmapDisplayer());
        return configured.build();
    }

    public static DisplayImageOptions getExactlyOptions() {
        // EXACTLY scale type with no placeholders and no displayer.
        DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();
        b.cacheInMemory(true);
        b.cacheOnDisk(true);
        b.considerExifParams(true);
        b.imageScaleType(ImageScaleType.EXACTLY);
        return b.bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * 封面图片
     */
    public static DisplayImageOptions getCoverOptions(boolean imageForEmptyUri) {
        // Default cover for an empty URI or a failure but no loading placeholder; kept out of the
        // memory cache and decoded with integer sampling (IN_SAMPLE_INT) instead of powers of two.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(R.drawable.ic_default_cover);
        builder.showImageOnFail(R.drawable.ic_default_cover);
        builder.cacheInMemory(false);
        builder.cacheOnDisk(true);
        builder.considerExifParams(true);
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        return builder.bitmapConfig(Bitmap.Config.RGB_565).build();
    }
}
