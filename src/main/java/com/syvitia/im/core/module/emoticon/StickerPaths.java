/*
 * Builds sticker storage paths under FileUtils.getStoragePath(). The native and download paths are
 * cached in static fields, while the template paths are rebuilt on every call.
 */
package com.syvitia.im.core.module.emoticon;

import android.text.TextUtils;

import com.syvitia.app.common.util.FileUtils;

public final class StickerPaths {
	private static String nativePath;
	private static String downloadPath;

	public static String getNativePath() {
		// The path is rebuilt when the cache holds "null", because string concatenation gives
		// "null/sticker/native" when the storage path was null.
		if (TextUtils.isEmpty(nativePath) || nativePath.contains("null")) {
			nativePath = FileUtils.getStoragePath() + "/sticker/native";
		}
		return nativePath;
	}

	
	public static String getDownloadPath() {
		if (TextUtils.isEmpty(downloadPath) || downloadPath.contains("null")) {
			downloadPath = FileUtils.getStoragePath() + "/sticker/sticker/download";
		}
		return downloadPath;
	}
	
	public static String getTemplatePath() {
		return FileUtils.getStoragePath() + "/sticker/faceFactory/template";
	}
	
	public static String getTemplateZipPath() {
		return FileUtils.getStoragePath() + "/sticker/faceFactory/templatezip";
	}
}
