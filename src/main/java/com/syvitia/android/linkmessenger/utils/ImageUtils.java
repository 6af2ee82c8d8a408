/*
 * Forwards image and chat formatting calls to the shared image helpers and ChatUtils. It also
 * holds the pending image saves in pendingMap, which a later download or server result consumes
 * through savePendingImage or handlePendingResult. Only isAppForeground, saveImageInfo and the
 * save path hold logic of their own.
 */
package com.syvitia.android.linkmessenger.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.Spannable;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.im.core.dao.model.ChatMsg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Image and message display helpers of the chat screens and the message service. The image work
 * itself is done by {@link com.syvitia.app.common.util.ImageUtils}, the chat texts by
 * {@link ChatUtils}.
 */
public final class ImageUtils {

    /**
     * Images waiting to be saved once their download finishes: key (client message id or package
     * url) to the name to save under.
     */
    public static final Map<String, String> pendingMap = new ConcurrentHashMap<String, String>();

    private ImageUtils() {
    }

    /**
     * Passes straight to the shared helper, as getRotateDegree does below.
     */
    public static int readPictureDegree(String path) {
        return com.syvitia.app.common.util.ImageUtils.readPictureDegree(path);
    }

    public static int getRotateDegree(String path) {
        return com.syvitia.app.common.util.ImageUtils.getRotateDegree(path);
    }

    public static Bitmap decodeBitmap(String path, int width, int height, int degree) {
        return com.syvitia.app.common.util.ImageUtils.decodeBitmap(path, width, height, degree);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int maxSize) {
        return com.syvitia.app.common.util.ImageUtils.scaleBitmap(bitmap, maxSize);
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        return com.syvitia.app.common.util.ImageUtils.saveBitmap(bitmap, path);
    }

    public static boolean rotateImage(int degree, String srcPath, String destPath) {
        return com.syvitia.app.common.util.ImageUtils.rotateImage(degree, srcPath, destPath);
    }

    public static String compressImage(Context context, String path, int width, int height) {
        return com.syvitia.app.common.util.ImageUtils.compressImage(context, path, width, height);
    }

    public static String formatSize(long size) {
        return com.syvitia.app.common.util.ImageUtils.formatSize(size);
    }

    /**
     * Width and height of the image file.
     */
    public static int[] getImageSize(String path) {
        return com.syvitia.app.common.util.ImageUtils.getImageSize(path);
    }

    /**
     * The size to show an image of the given size at in a chat.
     */
    public static int[] getImageSize(Integer width, Integer height) {
        // Same result as scaleSize.
        return ChatUtils.scaleImageSize(width, height);
    }

    public static int[] scaleSize(Integer width, Integer height) {
        return ChatUtils.scaleImageSize(width, height);
    }

    public static String formatDuration(long seconds, Context context) {
        return ChatUtils.formatDuration(seconds, context);
    }

    public static String formatTimeStamp(long timeStamp, Context context, int yesterdayResId) {
        return ChatUtils.formatChatTime(timeStamp, context, yesterdayResId);
    }

    /**
     * The text of the view with its links and emoticons.
     */
    public static Spannable parseEmoji(Context context, TextView textView, String emoticonCode,
            boolean resetClickEvent, int sliceLength) {
        return ChatUtils.addLinks(context, textView, emoticonCode, resetClickEvent, sliceLength);
    }

    /**
     * The headers that identify the user to the app's web pages.
     */
    public static HashMap<String, String> getWebHeaders() {
        return ChatUtils.buildUserInfoMap();
    }

    /**
     * True while one of the app's screens is in front.
     */
    public static boolean isAppForeground(Context context) {
        // Without a context, the app is taken as not in front.
        if (context == null) {
            return false;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The system may return null here, which is treated as not in front.
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process named exactly as the package is checked, and the first match
            // decides.
            if (process.processName.equals(context.getPackageName())) {
                // Only IMPORTANCE_FOREGROUND counts; a visible but not front process gives false.
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * Takes the size and file of a downloaded original into the message.
     */
    public static void saveImageInfo(ChatMsg msg, int[] size, File file) {
        if (msg == null || file == null) {
            return;
        }
        // A size with fewer than two values leaves width and height as they were, but the path is
        // still set.
        if (size != null && size.length >= 2) {
            msg.setWidth(size[0]);
            msg.setHeight(size[1]);
        }
        msg.setFilePath(file.getPath());
    }

    /**
     * Saves the downloaded image of a pending save to the pictures folder.
     */
    public static boolean savePendingImage(Context context, String key, String path) {
        // Removed before any check, so each key is saved at most once; a second call with the same
        // key returns false.
        String name = pendingMap.remove(key);
        if (name == null || path == null || !new File(path).exists()) {
            return false;
        }
        // Saved to the public pictures folder under the recorded name; an existing file with that
        // name is overwritten.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        boolean saved = copy(new File(path), new File(dir, name));
        // The user is told either way once the copy was tried; the early returns above show no
        // message.
        ToastUtil.showToastRes(saved ? R.string.photo_msg_save_success : R.string.photo_msg_save_fail);
        return saved;
    }

    /**
     * A pending save got its result from the server: return code "0" is a success.
     */
    public static void handlePendingResult(Context context, String key, String returnCode) {
        // An unknown or already used key shows nothing.
        String name = pendingMap.remove(key);
        if (name != null) {
            // A null return code counts as failure.
            ToastUtil.showToastRes("0".equals(returnCode) ? R.string.photo_msg_save_success : R.string.photo_msg_save_fail);
        }
    }

    private static boolean copy(File from, File to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            // Copies in 8 KB blocks until read reports the end.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // The result is set here, so a failure while closing does not change it.
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
