/*
 * Sends tagged messages to Android logcat and keeps a timestamped copy in a log file. Each
 * accepted message is stamped and queued in an in-memory buffer. At most once per 5 seconds the
 * buffer is drained and handed to a single-thread executor, which appends the batch to logFile,
 * renames the file once it reaches 1 MiB and periodically deletes old files from logDir.
 * setLogPaths must be called before anything reaches disk, and setContext before the cleanup start
 * time can be saved in SharedPreferences.
 */
package com.syvitia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AppLogger {

    /**
     * Used only for SharedPreferences; while it is null the cleanup start time lives in memory
     * only and is never saved.
     */
    static Context appContext;
    static String logFile;
    static String logDir;
    /**
     * Start of the current six-day cleanup window in epoch millis; 0 means it has not yet been
     * loaded from preferences.
     */
    static long uilogStartTime = 0;

    public static void setContext(Context context) {
        appContext = context;
    }

    public static void setLogPaths(String logDirectory, String logFilePath) {
        logDir = logDirectory;
        logFile = logFilePath;
    }

    /**
     * i, d and debugLink log only when AppBuildConfig.isDebug; e and errorLink always log.
     * Null or empty messages are dropped.
     */
    public static void i(String tag, String msg) {
        if (!TextUtils.isEmpty(msg) && AppBuildConfig.isDebug) {
            Log.i(tag, msg);
            bufferLog(msg);
        }
    }

    public static void d(String tag, String msg) {
        if (!TextUtils.isEmpty(msg) && AppBuildConfig.isDebug) {
            Log.d(tag, msg);
            bufferLog(msg);
        }
    }

    public static void e(String tag, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Log.e(tag, msg);
            bufferLog(msg);
        }
    }

    public static void logDebug(String tag, String msg) {
        d(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        i(tag, msg);
    }

    public static void logError(String tag, String msg) {
        e(tag, msg);
    }

    public static void debugLink(String msg) {
        if (!TextUtils.isEmpty(msg) && AppBuildConfig.isDebug) {
            Log.d("link", msg);
            bufferLog(msg);
        }
    }

    public static void errorLink(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Log.e("link", msg);
            bufferLog(msg);
        }
    }

    /**
     * Time of the last drain. A message logged less than 5000 ms later stays in the buffer until a
     * later log call falls outside that window, because no timer drains it.
     */
    private static long lastFlushTime = 0;
    private static final ArrayList<String> logBuffer = new ArrayList<String>();
    /**
     * A single worker thread, so batches are written and old files trimmed in submission order and
     * never at the same time.
     */
    private static final ExecutorService logExecutor = Executors.newSingleThreadScheduledExecutor();

    /**
     * Each message carries the time it was logged, not the time of the flush, because the prefix
     * is added before it is buffered.
     */
    private static void bufferLog(String msg) {
        synchronized (logBuffer) {
            Date date = new Date(System.currentTimeMillis());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            msg = simpleDateFormat.format(date) + "  " + msg;
            logBuffer.add(msg);
        }

        if (System.currentTimeMillis() - lastFlushTime < 5000) {
            return;
        }
        // The clock is reset before the snapshot is taken, so other callers in the same window
        // return early instead of draining again.
        lastFlushTime = System.currentTimeMillis();//记录时间
        final ArrayList<String> list;
        // Copying and clearing under the lock hands the batch to the worker, while new messages go
        // into the emptied buffer.
        synchronized (logBuffer) {
            if (logBuffer.size() > 0) {
                list = new ArrayList<String>(logBuffer);
                logBuffer.clear();
            } else {
                list = null;
            }
        }
        if (null != list && list.size() > 0) {
            bolts.Task.call(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // The batch starts with a newline and puts each entry on its own line, so
                    // consecutive batches stay separated in the file.
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("\n");
                    for (String str : list) {
                        stringBuilder.append(str);
                        stringBuilder.append("\n");
                    }
                    list.clear();
                    writeLogFile(stringBuilder.toString());
                    trimOldLogs();
                    return null;
                }
            }, logExecutor);
        }
    }

    /**
     * The key serves as both the preferences file name and the entry name, which matches the read
     * in trimOldLogs. commit writes synchronously, on the worker thread.
     */
    static void saveLongPref(String key, long value) {
        if (null != appContext) {
            SharedPreferences sp = appContext.getSharedPreferences(key, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(key, value);
            editor.commit();
        }
    }

    private static void writeLogFile(final String content) {
        try {
            if (TextUtils.isEmpty(logFile)) {
                return;
            }

            File file = new File(logFile);
            long size = FileUtils.getFileSize(file);
            // At 1,048,576 bytes or more the file is renamed to logDir/<current millis>.txt and
            // this batch is not written; the next batch recreates logFile through ensureFile.
            if (size >= 1024 * 1024) {
                //如果日志文件超过1M，就改名
                file.renameTo(new File(logDir, System.currentTimeMillis() + ".txt"));
                return;
            }

            if (TextUtils.isEmpty(content)) {
                return;
            }

            FileOutputStream fileOutputStream = null;
            try {
                // ensureFile creates missing parent directories and the file itself; append mode
                // keeps earlier batches.
                if (FileUtils.ensureFile(file)) {
                    //追加
                    fileOutputStream = new FileOutputStream(file, true);
                    fileOutputStream.write(content.getBytes());
                    fileOutputStream.flush();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                FileUtils.close(fileOutputStream);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * The first call loads the window start from preferences; if none was saved, it starts a new
     * window now and saves it.
     */
    private static void trimOldLogs() {
        if (uilogStartTime == 0) {
            long stime = 0;
            if (null == appContext) {
                stime = 0;
            } else {
                SharedPreferences sp = appContext.getSharedPreferences("uilog_start_time", Context.MODE_PRIVATE);
                stime = sp.getLong("uilog_start_time", 0);
            }
            uilogStartTime = stime;
            if (uilogStartTime == 0) {
                uilogStartTime = System.currentTimeMillis();
                saveLongPref("uilog_start_time", uilogStartTime);
            }
        }
        // 86400 * 1000 * 6 is 518,400,000 ms (six days) and fits in an int, so a cleanup scan runs
        // at most once per six days.
        if (System.currentTimeMillis() - uilogStartTime >= 86400 * 1000 * 6) {
            try {
                File path = new File(logDir);
                if (!path.isDirectory()) {
                    return;
                }
                File[] listFiles = path.listFiles();
                if (null == listFiles || listFiles.length == 0) {
                    return;
                }

                for (File file : listFiles) {
                    if (null != file) {
                        // Any file in logDir untouched for more than three days (259,200,000 ms)
                        // is deleted, whether or not it is a rotated log.
                        if (file.lastModified() < System.currentTimeMillis() - 86400 * 1000 * 3) {
                            file.delete();
                        }
                    }
                }
                // The window restarts only after a scan; if logDir is missing or empty the method
                // returns early and the check repeats on the next batch.
                uilogStartTime = System.currentTimeMillis();
                saveLongPref("uilog_start_time", uilogStartTime);
            } catch (Throwable e) {
            }
        }
    }
}
