/*
 * File, date, manifest and preference helpers for the statistics code. Event counts move through
 * the app-private file "EVENT_PATH.txt": writeFile appends to it, readFile returns it whole, and
 * mergeEventCounts sums repeated ids before upload. The getters read back what
 * StatisticsAgent.saveSettings stored.
 */
package com.syvitia.libstatistics.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.syvitia.libstatistics.config.Config;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class Utils {
    private static String TAG = "Utils";

    /**
     * Appends rather than overwrites, so each flush adds to what earlier flushes wrote until the
     * file is deleted. Returns false on I/O errors.
     */
    public static boolean writeFile(Context context, String text, String fileName) {
        FileOutputStream fos;
        boolean flag = false;
        try {
            fos = context.openFileOutput(fileName, context.MODE_APPEND);
            byte[] buffer = text.getBytes();
            fos.write(buffer);
            fos.close();
            flag = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Returns "" when the file is missing, unreadable or too large to hold in memory, which
     * callers treat as no data.
     */
    public static String readFile(Context context, String fileName) {
        FileInputStream fis;
        String string = "";
        try {
            fis = context.openFileInput(fileName);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = fis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            bos.close();
            fis.close();
            string = bos.toString();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (OutOfMemoryError e) {
        }
        return string;
    }

    /*
     * Both times use the pattern "yyyy-M-d HH:mm:ss", e.g. 2012-12-8 18:10:33.
     *
     * Returns the whole hours from oldTime to nowTime,
     * or -1 if nowTime is before oldTime.
     */
    public static int hoursBetween(String oldTime, String nowTime) throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
        Date oldTimes = sdf.parse(oldTime);
        Date nowTimes = sdf.parse(nowTime);
        long difference = nowTimes.getTime() - oldTimes.getTime(); // milliseconds
        if (difference < 0) {
            return -1;
        }
        // The fraction is truncated, so 90 minutes gives 1.
        return (int) (difference * 1.0 / (60 * 60 * 1000)); // hours
    }

    /**
     * Returns "" for a null context, a missing key or any lookup failure, including an absent
     * meta-data bundle.
     */
    public static String readAppKey(Context context) {
        if (context == null) {
            return "";
        }
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                                                                                PackageManager.GET_META_DATA);
            if (ai != null) {
                String appKey = ai.metaData.getString(Config.appKeyMetaName);
                if (appKey == null) {
                    if (Config.debug) {
                        Log.e(TAG, "Could not read IGG_APPKEY meta-data from AndroidManifest.xml.");
                    }
                    return "";
                } else {
                    return appKey;
                }
            }
        } catch (Exception e) {
            if (Config.debug) {
                Log.e(TAG, "Could not read IGG_APPKEY meta-data from AndroidManifest.xml.");
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Sums counts per id, e.g. "a*3+b*1+a*2+" becomes "a*5+b*1", in HashMap order. Segments
     * without a '*' or with a non-numeric count are skipped.
     */
    public static String mergeEventCounts(String cacheEvent) {
        if (cacheEvent == null || cacheEvent.equalsIgnoreCase("")) {
            return "";
        }
        Map<String, Long> map = new HashMap<String, Long>();
        String event[] = cacheEvent.split("\\+");
        for (String events : event) {
            String array[] = events.split("\\*");
            if (array == null) {
                continue;
            }

            try {
                if (array.length > 1) {
                    long count = Long.parseLong(array[1]);
                    Long sum = map.get(array[0]);
                    if (sum == null) {
                        map.put(array[0], count);
                    } else {
                        map.put(array[0], count + sum);
                    }
                }
            } catch (Exception e) {
            }
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<String, Long> entry : map.entrySet()) {
            String eventName = entry.getKey();
            stringBuilder.append(eventName);
            stringBuilder.append('*');
            stringBuilder.append(entry.getValue());
            stringBuilder.append('+');
        }
        if (stringBuilder.length() > 0) {
            // Drops only the trailing separator.
            stringBuilder.delete(stringBuilder.lastIndexOf("+"), stringBuilder.length());
        }
        return stringBuilder.toString();
    }

    /**
     * These getters return "" when saveSettings never stored the key.
     */
    public static String getAppId(Context context) {
        return SharedPrefs.getString2(context, "app_id", "");
    }

    public static String getUrl(Context context) {
        return SharedPrefs.getString2(context, "url", "");
    }

    public static String getUserId(Context context) {
        return SharedPrefs.getString2(context, "userId", "");
    }

    public static String getChannel(Context context) {
        return SharedPrefs.getString2(context, "channel", "");
    }
    public static String getLanguage(Context context) {
        return SharedPrefs.getString2(context, "language", "");
    }
}
