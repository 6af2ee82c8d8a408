/*
 * Named shortcuts from a screen use to ImageOptions factory methods, each passing its arguments
 * straight through. The singleton instance has no fields and every method is static, so
 * getInstance adds nothing to the static calls. init only touches ImageOptions.getInstance, so
 * that instance exists before the first options are requested.
 */
package com.syvitia.android.linkmessenger.utils.img;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * The display options of the screens by use, built by {@link ImageOptions}.
 */
public final class ImageOptionsUtil {
    private static final ImageOptionsUtil instance = new ImageOptionsUtil();

    private ImageOptionsUtil() {
    }

    public static ImageOptionsUtil getInstance() {
        return instance;
    }

    /**
     * Makes sure the option builders are ready.
     */
    public static void init() {
        // The return value is dropped; the call is made for its side effect of creating the
        // ImageOptions instance.
        ImageOptions.getInstance();
    }

    /** Photos, cached on disk. */
    public static DisplayImageOptions getDisplayOptions() {
        // Same result as getNetOptions and getDisplayOptions(true).
        return ImageOptions.getDefaultPhotoOptions(true);
    }

    public static DisplayImageOptions getDisplayOptions(boolean diskCache) {
        return ImageOptions.getDefaultPhotoOptions(diskCache);
    }

    /** Options sized for the image file at the path. */
    public static DisplayImageOptions getDisplayOptions(String path, int width, int height, boolean diskCache) {
        return ImageOptions.getOptionsForFile(path, width, height, diskCache);
    }

    public static DisplayImageOptions getLowMemoryOptions(String path, boolean diskCache) {
        return ImageOptions.getOptionsForLocalPath(path, diskCache);
    }

    public static DisplayImageOptions getDownloadOptions(boolean diskCache, ImageScaleType scaleType) {
        // Both arguments go to buildScaledOptions as given; getSimpleOptions differs by calling
        // buildPhotoOptions with a fixed IN_SAMPLE_POWER_OF_2 scale.
        return ImageOptions.buildScaledOptions(diskCache, scaleType);
    }

    public static DisplayImageOptions getSimpleOptions(boolean diskCache) {
        return ImageOptions.buildPhotoOptions(diskCache, ImageScaleType.IN_SAMPLE_POWER_OF_2);
    }

    public static DisplayImageOptions getDefaultOptions() {
        // Calls getSmallPicOptions, not the getSmallPicOptionsNoCache variant that
        // ImageOptionUtils keeps.
        return ImageOptions.getSmallPicOptions();
    }

    /** Pictures in chat bubbles. */
    public static DisplayImageOptions getBubbleOptions(boolean diskCache) {
        return ImageOptions.getChatLoadingOptions(diskCache);
    }

    public static DisplayImageOptions getBubbleOptionsWithStub(boolean diskCache, int stubResId) {
        // stubResId is passed on to getOptionsWithPlaceholder unchanged.
        return ImageOptions.getOptionsWithPlaceholder(diskCache, stubResId);
    }

    public static DisplayImageOptions getSpreadOptions() {
        return ImageOptions.getExactlyOptions();
    }

    /** Pictures from the network, cached on disk. */
    public static DisplayImageOptions getNetOptions() {
        return ImageOptions.getDefaultPhotoOptions(true);
    }

    /** Pictures from local files, not cached on disk again. */
    public static DisplayImageOptions getLocalOptions() {
        // Same as getDisplayOptions(false).
        return ImageOptions.getDefaultPhotoOptions(false);
    }
}
