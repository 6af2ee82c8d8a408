/*
 * Builds and caches the app's folder layout on external storage and provides file helpers around
 * it. These cover directory getters, hashed cache paths for images, voice clips and emoji, text
 * reads and appends, recursive deletion, image compression and gallery registration. Most getters
 * derive from getAppDir, which builds on getExternalRootDir, which passes appContext from
 * setContext. Each cached path is rebuilt while it is empty or contains "null", so a path built
 * before the root was available is repaired on a later call. Compression reads rotation and
 * format, decodes a sampled bitmap, picks a byte budget and falls back to copying the source when
 * no output file results.
 */
package com.syvitia.app.common.storage;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.syvitia.utils.DisplayUtil;
import com.syvitia.utils.FileUtils;
import com.syvitia.utils.HashUtils;
import com.syvitia.utils.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class StorageUtil {
	private static Context appContext;

	/**
	 * The first name matches the folder created by getChatBackgroundDir.
	 */
	public static final String[] reservedDirNames = new String[] { "chatbackground", "noticeimage" };

	/**
	 * Appended to the hashed file name in getVoicePath.
	 */
	private static String voiceSuffix = ".voice";

	@Deprecated
	public static void setContext(Context context) {
		appContext = context;
	}

	// 外部SD卡根目录
	private static String externalRootDir;

	private static String getExternalRootDir() {
		if (TextUtils.isEmpty(externalRootDir) || externalRootDir.contains("null")) {
			externalRootDir = NetworkUtils.getStorageRoot(appContext);
		}
		return externalRootDir;
	}

	// app根目录
	private static String appDir;

	/**
	 * For example, a root of "/storage/emulated/0" gives "/storage/emulated/0/LINK Messenger". A
	 * null root would concatenate to "null/LINK Messenger", which the contains check rejects on
	 * the next call so the path is rebuilt.
	 */
	public static String getAppDir() {
		if (TextUtils.isEmpty(appDir) || appDir.contains("null")) {
			appDir = getExternalRootDir() + "/LINK Messenger";
		}
		return appDir;
	}

	private static String chatBackgroundDir;

	/**
	 * Nested under the image folder, giving appDir + "/image/chatbackground". The folder is not
	 * created here.
	 */
	public static String getChatBackgroundDir() {
		if (TextUtils.isEmpty(chatBackgroundDir) || chatBackgroundDir.contains("null")) {
			chatBackgroundDir = getImageDir() + "/chatbackground";
		}
		return chatBackgroundDir;
	}

	private static String netLogDir;

	/**
	 * Unlike most getters here, the result ends with a slash, so callers can append a file name
	 * directly. The folder is not created.
	 */
	public static String getNetLogDir() {
		if (TextUtils.isEmpty(netLogDir) || netLogDir.contains("null")) {
			StringBuilder netLogFilePath = new StringBuilder();
			netLogFilePath.append(getAppDir());
			netLogFilePath.append("/NetLog/");

			netLogDir = netLogFilePath.toString();
		}
		return netLogDir;
	}

	private static String secretChatTempDir;

	public static String getSecretChatTempDir() {
		if (TextUtils.isEmpty(secretChatTempDir) || secretChatTempDir.contains("null")) {
			secretChatTempDir = getAppDir() + "/SecretChatTemp/";
		}
		return secretChatTempDir;
	}

	private static String appStorageDir;

	/**
	 * Uses NetworkUtils.getExternalStorageRoot() rather than the context-based root, so it does
	 * not depend on setContext. The app folder name appears twice in the path.
	 */
	public static String getAppStorageDir() {
		if (TextUtils.isEmpty(appStorageDir) || appStorageDir.contains("null")) {
			appStorageDir = NetworkUtils.getExternalStorageRoot() + "/LINK Messenger/LINK Messenger";
		}
		return appStorageDir;
	}
	
	private static String videoDir;
	public static String getVideoDir() {
		if(TextUtils.isEmpty(videoDir) || videoDir.contains("null")){
			videoDir = NetworkUtils.getExternalStorageRoot() + "/LINK Messenger/video";
		}
		return videoDir;
	}

	// 图片Cache目录
	private static String imagesCacheDir;

	/**
	 * Only the path is cached; the folder is not created here, and the same holds for the avatar
	 * cache below.
	 */
	public static String getImagesCacheDir() {
		if (TextUtils.isEmpty(imagesCacheDir) || imagesCacheDir.contains("null")) {
			imagesCacheDir = getAppDir() + "/imagesCache";
		}
		return imagesCacheDir;
	}
	
	// 头像图片Cache目录
	private static String avatarCacheDir;

	public static String getAvatarCacheDir() {
		if (TextUtils.isEmpty(avatarCacheDir) || avatarCacheDir.contains("null")) {
			avatarCacheDir = getAppDir() + "/avatarImagesCache";
		}
		return avatarCacheDir;
	}

	/**
	 * Always opens the file in append mode and writes the text in the platform default charset. It
	 * returns true on success, and false after printing the error if the open or the write fails.
	 * The flag argument does not change the behaviour.
	 */
	private static boolean appendText(String text, File file, boolean flag) {
		try {
			FileOutputStream out = new FileOutputStream(file, true);
			out.write(text.getBytes());
			out.close();
			return true;
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Reads the whole file into memory in 1 KB chunks and decodes it with the default charset. A
	 * missing file, an I/O error or running out of memory all return "", so callers cannot tell an
	 * empty file from a failed read.
	 */
	private static String readFile(File file) {
		String result = "";
		try {
			FileInputStream inStream = new FileInputStream(file);
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			while ((length = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, length);
			}
			outStream.close();
			inStream.close();
			result = outStream.toString();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} catch (OutOfMemoryError e) {
		}
		return result;
	}

	/**
	 * Targets a file in the app's private files folder. A failed create is only printed, because
	 * opening in append mode creates the file anyway. Repeated calls add to the file rather than
	 * overwrite it.
	 */
	public static boolean writeAppFile(Context context, String msg, String fileName) {
		File file = context.getFileStreamPath(fileName);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return appendText(msg, file, true);
	}

	public static String readAppFile(Context context, String fileName) {
		File file = context.getFileStreamPath(fileName);
		return readFile(file);
	}

	/**
	 * Makes sure the temp folder under internal storage exists on every call, then returns the log
	 * path; the file itself is not created.
	 */
	public static String getLogFilePath(Context context) {
		String dir = context.getFilesDir() + "/temp";
		FileUtils.createDirs(dir);
		return dir + "/log.txt";
	}

	/**
	 * Returns null, not "", for an empty path, a missing file or a read error. The buffer is sized
	 * from available() and filled by a single read, then decoded as UTF-8.
	 */
	public static String readTextFile(String path) {
		String result = null;
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (file.exists()) {
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(file);
					byte[] buffer = new byte[fis.available()];
					fis.read(buffer);
					result = new String(buffer, "UTF-8");
				} catch (IOException e) {
					e.printStackTrace();
				} finally {

					try {
						if (fis != null)// 先关流
							fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}

	/**
	 * Not cached: the path is rebuilt and the folder created on every call. The result is the same
	 * as getAppDir() + "/temp".
	 */
	public static String getTempDir() {
		String dir = getExternalRootDir() + "/LINK Messenger";
		String tempDir = dir + "/temp";
		FileUtils.createDirs(tempDir);
		return tempDir;
	}

	public static String getVoicePath(String url) {
		String voicePath = null;
		// The do/while(false) block lets the empty-URL check break straight to returning null.
		do {
			if (TextUtils.isEmpty(url))
				break;

			String externalRootDir = getExternalRootDir();
			TextUtils.isEmpty(externalRootDir);

			String voiceDir = externalRootDir + "/LINK Messenger/voice";
			File file = new File(voiceDir);
			if (!file.exists()) {
				FileUtils.createDirs(voiceDir);
			}

			// The hash is fanned out into two folder levels. A hash starting "ab12" gives
			// voice/ab/12/<hash>.voice. The same URL therefore always maps to the same file, which
			// acts as a cache key, and the hash must have at least four characters.
			String md5String = HashUtils.md5String(url);
			String firstLevel = voiceDir + "/" + md5String.substring(0, 2);
			String secondLevel = firstLevel + "/" + md5String.substring(2, 4);
			FileUtils.createDirs(secondLevel);
			voicePath = secondLevel + "/" + md5String + voiceSuffix;

		} while (false);

		return voicePath;
	}

	/**
	 * 删除指定的文件或目录
	 * 
	 * @param filePath
	 */
	public static void deletePath(String filePath) {
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			deleteFile(file);
		}
	}

	/**
	 * 删除指定的文件或目录
	 * 
	 * @param file
	 */
	public static void deleteFile(File file) {
		// Children are deleted before their directory, because File.delete fails on a non-empty
		// directory. If listFiles returns null, the directory is deleted directly. A path that
		// does not exist matches neither branch and is left alone. All delete results are ignored,
		// so failures are silent.
		if (file.isFile()) {
			// 删除一个文件
			file.delete();
		} else if (file.isDirectory()) {
			File files[] = file.listFiles(); // 声明目录下所有的文件 files[];
			if (files == null || files.length == 0) {
				file.delete();
			} else {
				for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件
					deleteFile(files[i]); // 把每个文件 用这个方法进行迭代;
				}
				file.delete();
			}
		}
	}

	/***
	 * 为不同的photo类型返回文件名后缀
	 * 
	 * @param type
	 * @return
	 */
	public static String getSizeSuffix(int type) {
		// Types 0 and any unlisted value give "", 1 gives "_l" and 2 gives "_s". The suffix is
		// appended to cache file names so that size variants of one image sit side by side.
		String suffix = "";
		switch (type) {
		case 0:
			suffix = "";
			break;
		case 1:
			suffix = "_l";
			break;
		case 2:
			suffix = "_s";
			break;
		}
		return suffix;
	}
	
	/**
	 * 把图片压缩后保存到临时目录下，不会回收原图
	 * 
	 * @param inputPath
	 * @param WEBP 图片后缀名
	 * @return 成功：返回目标文件路径 失败：返回null
	 */
	public static String compressImageToTemp(String inputPath, String WEBP, boolean isOversize) {
		// The second argument is used as the output file name inside the temp folder.
		return compressImageFile(inputPath, getTempDir() + "/" + WEBP, isOversize);
	}

	/**
	 * Always uses the larger byte budgets, because isOversize is passed as true.
	 */
	public static String compressImage(String inputPath, String outPutPath) {
		return compressImageFile(inputPath, outPutPath, true);
	}

	/***
	 * 压缩图片
	 * 
	 * @param inputPath
	 * @param outPutPath
	 * @return
	 */
	public static String compressImageFile(String inputPath, String outPutPath, boolean isOversize) {
		Bitmap bitmap = null;
		try {
			if (!FileUtils.fileExists(inputPath)) {
				return null;
			}
			// When input and output are the same path, it returns at once without touching the
			// file. A source already under the app folder is copied unchanged, and null is
			// returned only if that copy fails.
			if (inputPath.equals(outPutPath)) {
				return outPutPath;
			} else if (inputPath.startsWith(getAppDir())) {
				return FileUtils.copyFile(inputPath, outPutPath) ? outPutPath : null;
			}

			int rotation = ImageUtil.readRotation(inputPath);
			// Decodes a bitmap sampled down to the screen size, passing the EXIF rotation read
			// just before.
			bitmap = ImageUtil.decodeSampledBitmap(inputPath, DisplayUtil.getScreenWidth(), DisplayUtil.getScreenHeight(), rotation);
			if (null != bitmap) {
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();

				long srcFileSize = FileUtils.getPathSize(inputPath);
				long compressSize;

				// Budgets in bytes: oversize dimensions get 2 MiB or 1 MiB, and others get 400 KiB
				// or 200 KiB. For example, an ordinary photo with isOversize false must end up
				// within 204800 bytes.
				if (ImageUtil.isOversize(width, height)) {
					compressSize = isOversize ? 2097152L : 1048576L;
				} else {
					compressSize = isOversize ? 409600L : 204800L;
				}

				int currentFormat = getImageFormat(inputPath);

				// 格式2为PNG
				if (ImageUtil.isSmallSize(width, height) || currentFormat == 2) {
					// A source within budget and unrotated is copied byte for byte. A rotated
					// source is re-encoded from the decoded bitmap instead, and PNG stays PNG
					// while every other format becomes JPEG.
					if (srcFileSize <= compressSize && rotation == 0) {
						FileUtils.copyFile(inputPath, outPutPath);
					} else {
						if (currentFormat == 2) {
							ImageUtil.compressBitmapWithFormat(bitmap, Bitmap.CompressFormat.PNG,
									compressSize, outPutPath, isOversize);
						} else {
							ImageUtil.compressBitmapWithFormat(bitmap, Bitmap.CompressFormat.JPEG,
									compressSize, outPutPath, isOversize);
						}
					}
				} else {
					// Large non-PNG images go to ImageUtil with the source size as well as the
					// budget.
					ImageUtil.compressBitmapToFile(bitmap, srcFileSize, compressSize, outPutPath, isOversize);
				}

			} else {
				// A null decode means no bitmap is available to compress, so the source is copied
				// as-is.
				if (FileUtils.copyFile(inputPath, outPutPath)) {
					return outPutPath;
				} else {
					return null;
				}
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path once a bitmap exists, including after an error, so the decoded
			// pixels are always released.
			if (null != bitmap) {
				bitmap.recycle();
			}
		}
		// Success is judged only by whether the output file exists. If compression threw or wrote
		// nothing, the original is copied instead, and a file already at outPutPath counts as
		// success.
		if (!FileUtils.fileExists(outPutPath)) {
			if (FileUtils.copyFile(inputPath, outPutPath)) { // 压缩失败 用原图
				return outPutPath;
			} else {
				return null;
			}

		} else {
			return outPutPath;
		}
	}

	/**
	 * 保存拍照的图片，并将图片添加到系统的媒体专辑中
	 * 
	 * @param context
	 * @param srcFilePath
	 * @param width
	 * @param height
	 */
	@android.annotation.SuppressLint("SimpleDateFormat")
	public static String saveImageToGallery(Context context, String srcFilePath, int width, int height) {
		String fullPath = null;
		try {
			// The name has the form "/IMG_" plus the time in yyyyMMdd_HHmmss, and it is used as
			// both title and description.
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss");
			String stamp = df.format(new Date());
			String fileName = "/IMG_" + stamp;
			fullPath = srcFilePath;
			// The source file is re-encoded in place at the requested size before being
			// registered, so the caller's file is changed.
			rewriteImageFile(srcFilePath, width, height);

			// 再次添加到mediaProvider中
			String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), fullPath, fileName, fileName);

			// When the insert returns a URI, the path is resolved, a scan broadcast is sent and
			// that path is returned. The resolved path can be "" if the lookup failed.
			if (url != null) {// 插入图片数据库成功，更新媒体库
				String newPath = getRealPathFromUri(Uri.parse(url), context); // 转换成完整的文件路径
				if (newPath != null) {
					context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(newPath))));
				}
				return newPath;
			} else {// 插入图片数据库失败，手动强制插入
				// The capacity matches the six values put below. This row points at the original
				// file and is always labelled as JPEG.
				int dataTokenCount = 6;
				ContentValues values = new ContentValues(dataTokenCount);
				values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
				values.put(MediaStore.Images.ImageColumns.TITLE, fileName);
				values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
				values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
				values.put(MediaStore.Images.ImageColumns.DATA, fullPath);
				values.put(MediaStore.Images.ImageColumns.SIZE, FileUtils.getPathSize(fullPath));
				Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				if (uri != null) {
					return getRealPathFromUri(uri, context);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Decodes the file with its rotation applied and writes it back over the same path.
	 * Out-of-memory errors are printed, while other exceptions reach the caller. The input path is
	 * returned unchanged.
	 */
	private static String rewriteImageFile(String srcFile,int width , int height) {
		Bitmap newBitmap = null;
        try{
        	int rotation = ImageUtil.readRotation(srcFile);
        	newBitmap = ImageUtil.decodeSampledBitmap(srcFile, width, height, rotation);
        	ImageUtil.writeBitmap(newBitmap, srcFile);
        } catch(OutOfMemoryError e) {
        	e.printStackTrace();
        } finally {
        	if(null != newBitmap) {
        		newBitmap.recycle();
        	}
        }
        
        return srcFile;
	}


	/**
	 * Queries only the file-path column. Any exception, including a null cursor or an empty
	 * result, gives "" rather than null.
	 */
	private static String getRealPathFromUri(Uri contentUri, Context context) {

		Cursor cursor = null;
		try {

			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			String filePath = cursor.getString(column_index);
			return filePath;

		} catch (Exception e) {
			return "";
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * 通知媒体库更新最新图片
	 * 
	 * @param filepath
	 * @return
	 */
	public static Uri insertImageToMediaStore(Context context, String filepath) {
		Uri uri = null;
		try {
			ContentValues values = new ContentValues(2);
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			values.put(MediaStore.Images.Media.DATA, filepath);
			uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filepath)));
		} catch (Exception e) {
			uri = null;
		}

		return uri;
	}

	/***
	 * 获取图片相对于的缓存路径
	 * 
	 * @param url
	 * @param sizeType
	 * @return
	 */
	public static String getImageCachePath(String url, int sizeType) {
		// Uses one level of fan-out by the first two hash characters plus the size suffix, with no
		// extension. For example, type 2 gives image/ab/<hash>_s. The subfolder is created on each
		// call.
		String md5 = HashUtils.md5String(url);
		String path = getImageDir() + "/" + md5.substring(0, 2);
		FileUtils.createDirs(path);
		String fullPath = path + "/" + md5 + getSizeSuffix(sizeType);
		return fullPath;
	}

	private static String imageDir;

	private static String getImageDir() {
		if (TextUtils.isEmpty(imageDir) || imageDir.contains("null")) {
			imageDir = getAppDir() + "/image";
		}
		return imageDir;
	}

	/***
	 * 获取emoji图片相对于的缓存路径
	 * 
	 * @param filename
	 * @param sizeType
	 * @return
	 */
	public static String getEmojiPath(String filename, int sizeType) {
		// Fans out by the first two characters of the file name itself, so the name needs at least
		// two characters or substring throws.
		if (TextUtils.isEmpty(filename))
			return null;

		StringBuilder pathBuilder = new StringBuilder();
		if (TextUtils.isEmpty(emojiDir) || emojiDir.contains("null")) {
			emojiDir = getAppDir() + "/emoji";
		}
		pathBuilder.append(emojiDir);
		pathBuilder.append("/");
		pathBuilder.append(filename.substring(0, 2));
		String path = pathBuilder.toString();
		FileUtils.createDirs(path);
		String fullPath = path + "/" + filename + getSizeSuffix(sizeType);

		return fullPath;
	}

	private static String emojiDir;

	/**
	 * Not cached: the folder is created on every call.
	 */
	public static String getFeedbackTempDir() {
		String dir = getExternalRootDir() + "/LINK Messenger";
		String picDir = dir + "/feedbacktemp";
		FileUtils.createDirs(picDir);
		return picDir;
	}
	
	private static String uiLogDir;
	
	public static String getUiLogDir() {
		if (TextUtils.isEmpty(uiLogDir) || uiLogDir.contains("null")) {
			uiLogDir = getAppDir() + "/UILog";
		}
		return uiLogDir;
	}

	private static String uiLogFile;
	/**
	 * The folder is created only when the path is first computed. Once cached, a deleted folder is
	 * not recreated.
	 */
	public static String getUiLogFile() {
		if (TextUtils.isEmpty(uiLogFile) || uiLogFile.contains("null")) {
			String dir = getUiLogDir();
			FileUtils.createDirs(dir);
			uiLogFile = dir + "/" + "log.txt";
		}
		return uiLogFile;
	}
	
	public static String getFilePathFromUri(Context context, Uri uri) {
		String fileName = null;
		// A content URI gives its file-path column, or "unknown" when there are no rows. A file
		// URI gives its path, and other schemes give "unknown_" plus the path. Any exception, such
		// as a null cursor or a missing column, leaves whatever was set, usually null.
		try {
			String scheme = uri.getScheme();
			if ("content".equals(scheme)) {
				Cursor cursor = context.getContentResolver().query(uri, null,
						null, null, null);
				try {
					if (cursor.moveToFirst()) {
						int idx = cursor
								.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
						fileName = cursor.getString(idx);
					} else {
						fileName = "unknown";
					}
				} finally {
					if (cursor != null)
						cursor.close();
				}
			} else if ("file".equals(scheme)) {
				fileName = uri.getPath();
			} else {
				fileName = "unknown_" + uri.getPath();
			}
		} catch (Exception ioex) {
		}
		return fileName;
	}
	
	/**格式化文件大小*/
	public static String formatFileSize(long size){
		// Sizes of 1 MiB or more keep up to two decimals, so 1572864 gives "1.5MB". KB uses
		// integer division, so 1536 gives "1KB". Smaller and negative sizes are shown in bytes.
		String result = "";
		if ((size / 1048576L) > 0) {
			DecimalFormat df = new DecimalFormat("#.##");
			result = df.format((size / 1048576.0f)) + "MB";
		} else if ((size / 1024L) > 0) {
			result = (size / 1024L) + "KB";
		} else {
			result = size + "B";
		}
		return result;
	}
	
	/**
	 * 清空某个文件夹下内容
	 * @param sPath
	 */
	public static void clearDirExcept(String sPath, String[] except) {
		// Deletes every direct child whose name is not in except, and kept children keep their
		// contents. Afterwards sPath is deleted only if it is a plain file or is now empty. A null
		// except or an unreadable listing throws inside the try and is only logged.
		if (TextUtils.isEmpty(sPath)) {

		} else {
			try {
				Boolean addItem = true;
				File dir = new File(sPath);
				if (dir.isDirectory()) {
					File[] files = dir.listFiles();
					// 递规的方式删除文件夹
					for (int i = 0; i < files.length; i++) {
						addItem = true;
						for (String element : except) {
							if (files[i].getName().equals(element)) {
								addItem = false;
								break;
							}
						}
						if (addItem) {
							deleteRecursiveByPath(files[i].getAbsolutePath());
						}

					}
				}
				if (!dir.isDirectory()) {
					// 直接删除文件
					dir.delete();
				} else if (dir.listFiles().length == 0) { // 目录为空时
					// 直接删除文件夹
					dir.delete();
				}

			} catch (Exception e) {
			Log.e("FileUtil", "删除文件失败!");
			}
		}
	}
	
	/**
	 * 递规的方式删除文件夹
	 */
	public static void deleteRecursiveByPath(String sPath) {
		// Works like deleteFile but takes a path and logs any exception. A directory is removed
		// only once a fresh listing shows it empty.
		if (TextUtils.isEmpty(sPath)) {
			
		} else {
			try {
				
				File dir = new File(sPath);
				if (dir.isDirectory()) {
					File[] files = dir.listFiles();
					// 递规的方式删除文件夹
					for (int i = 0; i < files.length; i++) {
						deleteRecursiveByPath(files[i].getAbsolutePath());
					}
				}
				if (!dir.isDirectory()) {
					// 直接删除文件
					dir.delete();
				} else if (dir.listFiles().length == 0) { // 目录为空时
					// 直接删除文件夹
					dir.delete();
				}

			} catch (Exception e) {
			Log.e("FileUtil", "删除文件失败!");
			}
		}
	}
	
	public static String getChatBackgroundPath(String url) {
		// Keeps only the last URL segment, so ".../bg/a1.jpg" maps to the chat background folder +
		// "/a1.jpg".
		return TextUtils.isEmpty(url) ? null : getChatBackgroundDir() + "/" + url.split("/")[url.split("/").length - 1];
	}
	
	public static String getFriendChatPath(String userId){
		return getChatBackgroundDir() + "/friendchat" + "/" + userId;
	}
	
	public static String getGroupChatPath(String roomId){
		return getChatBackgroundDir() + "/groupchat" + "/" + roomId;
	}

	/**
	 * Builds the same friendchat path shape as getFriendChatPath, keyed by the room id.
	 */
	public static String getFriendChatFilePath(String roomId){
		return getChatBackgroundDir() + "/friendchat" + "/" + roomId;
	}
	
	/**
     * Get the display file name from given path string.
     *
     * @param path path string.
     * @return file name, or null.
     */
    public static String getFileName(String path) {
    	String fileName = null;
    	if(!TextUtils.isEmpty(path)){
        	// Adding 1 means index is never -1. A path with no slash gives 0, so the whole path is
        	// returned, and a trailing slash gives null. For example, "a/b.txt" gives "b.txt".
        	int index = path.lastIndexOf("/") + 1;
        	if(index != -1 && index != path.length()){
        		fileName = path.substring(index, path.length());
        	}
        }
    	return fileName;
    }
    
    /**
	 * 获取图片格式
	 * 
	 * @param path
	 *            图片路径
	 * @return
	 */
	public static int getImageFormat(String path) {
		if (TextUtils.isEmpty(path))
			return 0;
		InputStream is = null;
		try {
			is = new FileInputStream(new File(path));
			// The stream is handed to the parser's fields directly. The parser's format is
			// returned only when parseHeader succeeds; an empty path, an unrecognised header or
			// any error gives 0.
			ImageHeaderParser parser = new ImageHeaderParser();
			parser.in = is;
			parser.scratchBuffer = null;
			if (parser.parseHeader()) {
				return parser.format;
			}
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
}
