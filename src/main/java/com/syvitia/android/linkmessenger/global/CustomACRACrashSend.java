/*
 * Plugs into ACRA as a report sender factory: each sender turns a crash report into JSON, adds the
 * current account name and nickname, logs it, and overwrites a log file with it. Failures while
 * building or writing the report are printed and logged rather than rethrown.
 */
package com.syvitia.android.linkmessenger.global;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.app.common.storage.StorageUtil;
import com.syvitia.im.core.CoreManager;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.util.AppLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.acra.collector.CrashReportData;
import org.acra.config.ACRAConfiguration;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;
import org.acra.sender.ReportSenderFactory;
import org.acra.util.JSONReportBuilder;
import org.json.JSONObject;

public class CustomACRACrashSend implements ReportSenderFactory {

    @Override
    public ReportSender create(Context context, ACRAConfiguration config) {
        // A new sender is returned on each call; the sender keeps no state, and the context and
        // configuration are not used here.
        return new CrashReportFileSender();
    }

    final class CrashReportFileSender implements ReportSender {

        @Override
        public final void send(Context context, CrashReportData report) throws ReportSenderException {
            // App账号信息
            String AccountName = "";
            String AccountNickName = "";
            // Both values stay empty strings when no account is loaded, so the report still
            // carries an AccountInfo object.
            AccountInfo accountInfo = CoreManager.getInstance().getAccountModule().getAccountInfo();
            if (accountInfo != null) {
                AccountName = accountInfo.getAccountHelpInfo().getAccountName();
                AccountNickName = accountInfo.getNickName();
            }

            try {
                // 构造报告数据
                JSONObject content = JSONReportBuilder.buildJSONReport(report);
                // Account details are nested under an AccountInfo key beside the fields ACRA
                // built; this local name shadows the AccountInfo type for the rest of the block.
                JSONObject AccountInfo = new JSONObject();
                AccountInfo.put("Account", AccountName);
                AccountInfo.put("NickName", AccountNickName);
                content.put("AccountInfo", AccountInfo);

                AppLogger.logInfo("Crash: " + content);

                // 保存崩溃信息到文件
                String contentStr = "\n" + content.toString();
                if (!TextUtils.isEmpty(contentStr)) {
                    String filePath = StorageUtil.getLogFilePath(context);
                    File crashFile = new File(filePath);
                    FileOutputStream writer = null;
                    try {
                        // An existing file is removed and recreated, and the stream opens without
                        // append mode, so only the latest crash report is kept.
                        if (crashFile.exists()) {
                            crashFile.delete();
                            crashFile.createNewFile();
                        }
                        writer = new FileOutputStream(crashFile);
                        // getBytes uses the platform default charset, and the leading newline is
                        // written too.
                        writer.write(contentStr.getBytes());
                        writer.flush();
                    } catch (FileNotFoundException e2) {
                        e2.printStackTrace();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    } finally {
                        // writer stays null if the stream failed to open, so close is only
                        // attempted on a stream that was opened.
                        if (writer != null) {
                            try {
                                writer.close();
                            } catch (IOException e2) {
                                e2.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e2) {
                // Any failure in the JSON steps, or one the file-handling catches above let
                // through, ends here, so the sender does not throw from this block.
                e2.printStackTrace();
                AppLogger.logError("jdoe CustomACRACrashSend:" + e2.getMessage());
            }
        }

    }
}
