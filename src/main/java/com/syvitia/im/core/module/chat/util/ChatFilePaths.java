/*
 * Static aliases over VideoFileHelper that turn a video id into file paths. getVideoPath gives the
 * video itself, and the other three methods all give the path from getThumbnailPath. VIDEO_SUFFIX
 * takes VideoFileHelper.videoExt when the class initializes.
 */
package com.syvitia.im.core.module.chat.util;

import com.syvitia.im.core.module.chat.helper.VideoFileHelper;

/**
 * Where chat videos and their thumbnails are stored, by the video's id. The work is done by
 * VideoFileHelper.
 */
public final class ChatFilePaths {

    public static final String VIDEO_SUFFIX = VideoFileHelper.videoExt;

    public static String getVideoPath(String videoId) {
        return VideoFileHelper.getVideoFilePath(videoId);
    }

    /**
     * The thumbnail beside the video; it is made from the video when it is missing.
     */
    public static String getVideoThumbPath(String videoId) {
        return VideoFileHelper.getThumbnailPath(videoId);
    }

    /**
     * Same path as getVideoThumbPath, and so is getSmallVideoPath.
     */
    public static String getThumbPath(String videoId) {
        return VideoFileHelper.getThumbnailPath(videoId);
    }

    public static String getSmallVideoPath(String videoId) {
        return VideoFileHelper.getThumbnailPath(videoId);
    }
}
