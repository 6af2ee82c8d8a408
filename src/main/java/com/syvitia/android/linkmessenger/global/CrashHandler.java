/*
 * Turns an uncaught exception into a text report, saves it, and ends the process.
 * uncaughtException calls saveCrashLog, which gathers account, version, device and last-page
 * details and appends a stack trace capped by getStackTraceText. saveToLocal then writes that text
 * to the log file path, replacing any earlier file. mContext and the static page-name fields are
 * set from outside, and mContext is read for both the version code and the log path.
 */
package com.syvitia.android.linkmessenger.global;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.app.common.storage.StorageUtil;
import com.syvitia.utils.AppLogger;
import com.syvitia.utils.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance;

    Thread.UncaughtExceptionHandler defaultHandler;
    Context mContext;
    /**
     * Both page names go into each report as they stand; a null one prints as the text null.
     */
    public static String lastActivityName; // 发生异常时所在页面
    public static String lastFragmentName;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable thw) {
        // The report is written before the pause and the kill, so it is on file before the process
        // ends; the throwable is not passed on to any other handler.
        saveCrashLog(thw);
        // 睡眠50毫秒后结束进程
        try {
            Thread.sleep(50);
        } catch (final InterruptedException e) {
            Log.e("CrashHandler", "Error : ", e);
        }
        // System.exit(10) is called after killProcess, so 10 is the exit status if the process is
        // still running at that point.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }

    // 异常内容解析
    private static String getStackTraceText(Throwable ex) {
        try {
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            ex.printStackTrace(printWriter);
            String result = writer.toString();
            // Traces longer than 10,000 characters are cut; for example, a 12,400-character trace
            // keeps only its first 10,000.
            if (result.length() > 10000) {
                result = result.substring(0, 10000);
            }
            return result;
        } catch (Exception e) {
            // If printing the trace fails, the report gets the failure's message followed by
            // ,error!! instead.
            return e.getMessage() + ",error!!";
        }
    }

    // 保存异常内容到本地
    private boolean saveCrashLog(Throwable thw) {

        boolean result = true;
        // A null throwable writes nothing and returns true.
        if (thw != null) {
            thw.printStackTrace();
            AccountInfo contact = ImCoreProvider.getInstance().getAccountModule().getAccountInfo();
            // With no account, both the name and the nickname are empty strings.
            String accountName = contact != null ? contact.getAccountHelpInfo().getAccountName() : "";
            try {
                String accountNick = contact != null ? contact.getNickName() : "";
                String info = "\n账号：" + accountName
                        + "\n别名：" + accountNick + "\n软件版本号：" + AppUtils.getVersionCode(mContext) + "\n手机型号："
                        + android.os.Build.MODEL + "\nSDK版本号：" + android.os.Build.VERSION.SDK_INT + "\n系统版本号："
                        + android.os.Build.VERSION.RELEASE + "\n最后定位的Activity：" + lastActivityName
                        + "\n最后定位的Fragment：" + lastFragmentName
                        + "\n" + getStackTraceText(thw);
                AppLogger.logError("CrashHandler", info);
                result = saveToLocal(mContext, info);
            } catch (Exception e) {
                // Any exception raised while building the report is printed and logged, and result
                // stays true.
                e.printStackTrace();
                AppLogger.logError("CrashHandler", e.getMessage());
            }
        }
        return result;
    }

    // 保存到本地
    private boolean saveToLocal(Context context, String info) {
        boolean result = true;

        if (!TextUtils.isEmpty(info)) {
            String dir = StorageUtil.getLogFilePath(context);
            FileOutputStream fos = null;
            File f = new File(dir);
            try {
                // An existing file is deleted and recreated, so the file holds only the latest
                // report.
                if (f.exists()) {
                    f.delete();
                    f.createNewFile();
                }
                fos = new FileOutputStream(f);
                fos.write(info.getBytes());
                fos.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }
}
