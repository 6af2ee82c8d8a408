package com.syvitia.app.common.util;

import com.syvitia.app.common.storage.StorageUtil;

public final class PathUtils {
    /** A new file path in the temp folder, named by the current time. */
    public static String getTempPath() {
        return StorageUtil.getTempDir() + "/" + System.currentTimeMillis() + ".jpg";
    }
}
