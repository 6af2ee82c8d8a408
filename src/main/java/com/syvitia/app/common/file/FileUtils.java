/*
 * A thin forwarding layer over StorageUtil for clearing caches and for per-message file paths.
 * CLEAR_FLAG is the same array object as StorageUtil.reservedDirNames, so a change to its elements
 * is seen through both names.
 */
package com.syvitia.app.common.file;

import com.syvitia.app.common.storage.StorageUtil;

/**
 * Cache folders and message file paths, on StorageUtil.
 */
public final class FileUtils {
    /** Folders that clearDirectory keeps. */
    public static final String[] CLEAR_FLAG = StorageUtil.reservedDirNames;

    /** Deletes everything in the folder except the entries named in except. */
    public static void clearDirectory(String path, String[] except) {
        StorageUtil.clearDirExcept(path, except);
    }

    public static void deleteDirectory(String path) {
        StorageUtil.deleteRecursiveByPath(path);
    }

    /**
     * sizeType is passed to StorageUtil unchanged; StorageUtil defines its values.
     */
    public static String getImagePath(String clientMsgId, int sizeType) {
        return StorageUtil.getImageCachePath(clientMsgId, sizeType);
    }

    public static String getAudioPath(String clientMsgId) {
        return StorageUtil.getVoicePath(clientMsgId);
    }

    /**
     * Alias of getAudioPath.
     */
    public static String getVoiceFilePath(String clientMsgId) {
        return StorageUtil.getVoicePath(clientMsgId);
    }
}
