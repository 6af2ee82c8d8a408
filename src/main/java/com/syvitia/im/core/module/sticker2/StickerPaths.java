/*
 * Builds the sticker folder paths under the app directory once and caches them in static fields.
 */
package com.syvitia.im.core.module.sticker2;

import android.text.TextUtils;

import com.syvitia.app.common.storage.StorageUtil;

/**
 * Paths based on the app directory
 */
public final class StickerPaths {
    
    // PRIVATE VARIABLES
    private static String nativeDir;

    private static String downloadDir;
    
    public static String getNativeDir(){
        // The cache is rebuilt when empty or when it contains "null"; a null app directory
        // concatenates to "null/sticker/native", so the next call tries again.
        if(TextUtils.isEmpty(nativeDir)
                || nativeDir.contains("null")){
            nativeDir = StorageUtil.getAppDir() + "/sticker/native";
        }
        return nativeDir;
    }
    
    public static String getDownloadDir(){
        if(TextUtils.isEmpty(downloadDir)
                || downloadDir.contains("null")){
            downloadDir = StorageUtil.getAppDir() + "/sticker/download";
        }
        return downloadDir;
    }
}
