/*
 * Builds one shared set of small-picture, no-cache display options on first use and hands that
 * same object to every caller.
 */
package com.syvitia.android.linkmessenger.utils.img;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Display options of the sticker maker's face and avatar grids.
 */
public final class ImageOptionUtils {
    private static DisplayImageOptions displayOptions;

    private ImageOptionUtils() {
    }

    /**
     * Builds the options once.
     */
    public static synchronized void initOptions() {
        // The method is synchronized, so concurrent first calls build the options once; after that
        // the same instance is returned.
        if (displayOptions == null) {
            displayOptions = ImageOptions.getSmallPicOptionsNoCache();
        }
    }

    public static DisplayImageOptions getDisplayOptions() {
        initOptions();
        return displayOptions;
    }
}
