/*
 * Maps video identifiers to files under the app's storage, builds 160x120 thumbnails cached beside
 * each video, and opens videos with an ACTION_VIEW intent. Paths follow two schemes.
 * getVideoFilePath uses StorageUtil's video directory with a ".video" name. buildVideoFilePath
 * uses the static cachedVideoDir under the app directory with a size suffix. Both place files in a
 * subfolder named by the first two hex characters of an MD5.
 */
package com.syvitia.im.core.module.chat.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.syvitia.utils.FileUtils;
import com.syvitia.utils.HashUtils;
import com.syvitia.util.LogUtil;
import com.syvitia.app.common.storage.ImageUtil;
import com.syvitia.app.common.storage.StorageUtil;

import java.io.File;

public final class VideoFileHelper {

    /**
     * Lazily set by buildVideoFilePath and shared by every server-message-id and md5 lookup.
     */
    private static String cachedVideoDir;

    public static String videoExt = ".video";
    public static String threeGpExt = ".3gp";

    /**
     * 获取视频的缩略图，缩略图与视频在同一目录
     */
    public static Bitmap getVideoThumbnail(Context context, String videopath,String videoProjectID,boolean isThumbnail) {
        Bitmap bitmap = null;
        // getThumbnailPath already tries to generate a missing thumbnail from the ID-derived
        // video. The else branch below runs only if that attempt left no file, and it retries with
        // the caller's videopath.
        String thumbnailPath = getThumbnailPath(videoProjectID);
        try {
            if (new File(thumbnailPath).exists()) {
                bitmap = ImageUtil.loadBitmap(thumbnailPath);
            }else{
            	bitmap = createVideoThumbnail(videopath, 160, 120, MediaStore.Images.Thumbnails.MINI_KIND);
                ImageUtil.saveScaledBitmap(bitmap, thumbnailPath, 160, 120);
            }
        } catch (Throwable e) {
        }
        // Any failure, including a missing video, yields null rather than an exception.
        return bitmap;
    }

    public static Bitmap loadThumbnail(Context context, String strFullMsgMd5) {
        Bitmap ret = null;
        String thumbPath = VideoFileHelper.getThumbnailPath(strFullMsgMd5);
        try{
            if (new File(thumbPath).exists()) {
                ret = ImageUtil.loadBitmap(thumbPath);
            } else {
                String videoPath = VideoFileHelper.getVideoFilePath(strFullMsgMd5);
                ret = VideoFileHelper.createVideoThumbnail(videoPath,
                        160, 120, MediaStore.Images.Thumbnails.MINI_KIND);
                // Unlike getVideoThumbnail, this saves the bitmap without rescaling.
                ImageUtil.saveBitmap(ret, thumbPath);
            }
        }catch (Throwable e){
        }
        return ret;
    }

    /**
     * 自动生成视频的缩略图路径
     */
    public static String getThumbnailPath(String videoProjectID) {
    	String videoPath = VideoFileHelper.getVideoFilePath(videoProjectID);
    	String thumbnailPath = videoPath + "_s";
    	try {
            // Getting the path also creates the thumbnail file when it is missing, so this call
            // can be slow.
            if (!new File(thumbnailPath).exists()) {
    			Bitmap bitmap = VideoFileHelper.createVideoThumbnail(videoPath, 160, 120, MediaStore.Images.Thumbnails.MINI_KIND);
    			ImageUtil.saveBitmap(bitmap, thumbnailPath);
    		}
    	 }catch(Throwable e){
             
         }
    	return thumbnailPath;
    }

    /**
     * 获取视频的路径
     */
    public static String getVideoFilePath(String videoProjectID) {
    	String fullPath = null;
        if (!TextUtils.isEmpty(videoProjectID)) {
        	String videoPath = StorageUtil.getVideoDir();
            if (TextUtils.isEmpty(videoPath)) {
                return null;
            }
            
            // The ID is hashed, so any string maps to a fixed-length name. A hash beginning "ab"
            // gives <videoDir>/ab/<hash>.video, and the directory is created if needed.
            String md5 = HashUtils.md5String(videoProjectID);
            File path = new File(videoPath, md5.substring(0, 2));
            FileUtils.createDirs(path);
            
            File file = new File(path, md5 + videoExt);
            fullPath = file.toString();
        }
        return fullPath;
    }

    /**
     * 获得视频缩略图
     */
    public static Bitmap createVideoThumbnail(String videoPath, int width, int height,int kind) {
        Bitmap bitmap = null;
        try {
        	// Grabs a frame of the given kind, then crops and scales it to width x height.
        	// OPTIONS_RECYCLE_INPUT frees the full-size frame. Any error returns null.
        	bitmap = ThumbnailUtils.extractThumbnail(ThumbnailUtils.createVideoThumbnail(videoPath, kind), width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } catch (Throwable e) {
        }
        return bitmap;
    }
    
    public static boolean openVideoByServerMsgId(int serverMsgId,Context context){
    	boolean bOK = false;
        // Uses the buildVideoFilePath scheme, so this finds only videos stored by server message
        // id, not by getVideoFilePath.
        String path = getVideoPathByServerMsgId(serverMsgId);
        File file = new File(path);
        if(file.exists()){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("oneshot", 0);
            intent.putExtra("configchange", 0);
            intent.setDataAndType(Uri.fromFile(new File(path)), "video/*");
            context.startActivity(intent);
            bOK = true;
        }
    	return bOK;
    }
    
    public static boolean openVideoByPath(String videoProjectId , String path,Context context) {
    	boolean bOK = false;

    	// Falls back to the ID-derived path when the given one is null or missing. If
    	// videoProjectId is empty that fallback is null, and nothing is opened.
    	if ((path == null) || ! new File(path).exists()){
    	    path = getVideoFilePath(videoProjectId);
        }
        if (path == null) {
            return bOK;
        }

        // The existence check is repeated because the ID-derived fallback path may not exist
        // either.
        File file = new File(path);
        if(file.exists()){
        	Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("oneshot", 0);
            intent.putExtra("configchange", 0);
            intent.setDataAndType(Uri.fromFile(file), "video/*");
            context.startActivity(intent);
            bOK = true;
        }
    	return bOK;
    }

    public static String getVideoPathByMd5(String md5) {
    	// The argument is hashed again, so the stored name is the MD5 of the given string.
    	String strMD5 = HashUtils.md5String(md5);//生成新的md5
        LogUtil.d("test", "getVideoPathByServeMsgId strMD5" + strMD5);
        // The ".video" extension comes after the size suffix, so this name differs from the one
        // getVideoFilePath produces.
        return buildVideoFilePath(strMD5, 0) + videoExt;
    }
    
    public static String getVideo3gpPath(String url) {
        String dir = StorageUtil.getVideoDir();
        if (!TextUtils.isEmpty(dir)) {
        	String name = HashUtils.md5String(url); 
        	// Only the first six hex characters of the URL's MD5 are used, placed directly in the
        	// video directory with a ".3gp" extension.
        	File f = new File(dir, name.substring(0, 6) + threeGpExt);
        	FileUtils.prepareFile(f, false);
            return f.getAbsolutePath();
        } else {
            return null;
        }
    }

    public static String getVideoPathByServerMsgId(int serverMsgId) {
        String strMD5 = HashUtils.md5String(String.valueOf(serverMsgId));
        LogUtil.d("test", "getVideoPathByServeMsgId strMD5" + strMD5);
        return buildVideoFilePath(strMD5, 0);
    }
    
    private static String buildVideoFilePath(String strMD5, int mediaSizeType) {
        StringBuilder abpath = new StringBuilder();
        
        // The directory is rebuilt when empty or when it contains "null", for example when a null
        // app directory was concatenated into "null/video".
        if (TextUtils.isEmpty(cachedVideoDir) || cachedVideoDir.contains("null")) {
            cachedVideoDir = StorageUtil.getAppDir() + "/video";
        }
        
        // The two-character MD5 prefix folder is created before the file name is appended.
        abpath.append(cachedVideoDir).append("/").append(strMD5.substring(0, 2));
        FileUtils.createDirs(abpath.toString());
        
        abpath.append("/").append(strMD5).append(StorageUtil.getSizeSuffix(0));
        return abpath.toString();
    }
    
}
