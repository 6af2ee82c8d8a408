/*
 * Gives the temp folder path by asking StorageUtil on each call; nothing is stored here.
 */
package com.syvitia.app.common.util;

import com.syvitia.app.common.storage.StorageUtil;

public final class PathUtils {
    /** The temp folder, where the crop screen writes its file. */
    public static String getTempPath() {
        return StorageUtil.getTempDir();
    }
}
