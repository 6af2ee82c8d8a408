/*
 * Gathers diagnostic files for a user feedback report on its own thread, zips them and uploads the
 * archive, then reports the outcome to the FeedbackSender's Handler. It first removes any earlier
 * temp folder and archive. It then copies compressed selected photos, the UI and network logs and
 * the system database (plus the user database when includeDb is set) into the feedback temp
 * folder, and zips that folder into the app folder. If the server answers with status 1, a
 * FeedbackEvent carrying about, content and the server file name goes to StatisticsAgent, and that
 * event's callbacks post message 1 or 2.
 */
package com.syvitia.android.linkmessenger.ui.setting.account;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.android.linkmessenger.model.SelectPhotoBean;
import com.syvitia.android.linkmessenger.ui.photo.PhotoSelectionManager;
import com.syvitia.app.common.AppUrls;
import com.syvitia.app.common.storage.StorageUtil;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.module.system.DatabaseManager;
import com.syvitia.im.core.report.FeedbackEvent;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.utils.AppLogger;
import com.syvitia.utils.FileUtils;
import com.syvitia.utils.ZipUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class FeedbackTask extends Thread {
    final FeedbackSender sender;
    final boolean includeDb;
    final String about;
    final String content;

    public FeedbackTask(FeedbackSender feedbackSender, boolean includeDb, String about, String content) {
        super();
        this.sender = feedbackSender;
        this.includeDb = includeDb;
        this.about = about;
        this.content = content;
    }

    @Override
    public void run() {
        super.run();
        // Clearing leftovers first keeps files from an earlier report out of this archive.
        StorageUtil.deletePath(StorageUtil.getFeedbackTempDir());
        StorageUtil.deletePath(StorageUtil.getAppDir() + File.separator + "feedbacktemp.zip");

        //压缩图片
        for (SelectPhotoBean selectPhotoBean : PhotoSelectionManager.getInstance().selectedPhotos) {
            if (selectPhotoBean != null && !TextUtils.isEmpty(selectPhotoBean.imagePath)) {
                int start = selectPhotoBean.imagePath.lastIndexOf(File.separator);
                // substring starts at the separator itself, so imageName keeps its leading slash:
                // for /sdcard/DCIM/a.jpg it is /a.jpg, which is appended straight to the temp
                // folder path.
                String imageName = selectPhotoBean.imagePath.substring(start);
                String filePath = StorageUtil.compressImage(selectPhotoBean.imagePath, StorageUtil.getFeedbackTempDir() + imageName);
                if (filePath != null) {
                    AppLogger.debugLink(filePath);
                }
            }
        }
        //拷贝UI日志
        FileUtils.copyPath(StorageUtil.getUiLogFile(), StorageUtil.getFeedbackTempDir() + File.separator + "log.txt");

        //拷贝网络日志
        String netLogFile = StorageUtil.getNetLogDir() + "Link_Net.log";
        FileUtils.copyPath(netLogFile, StorageUtil.getFeedbackTempDir() + File.separator + "Link_Net.log");
        // Stays null if reading the account throws, and then the upload name below becomes
        // feedback_null_<millis>.zip.
        Integer userId = null;
        try {
            userId = ImCoreProvider.getInstance().getAccountInfo().getAccountHelpInfo().getUserId();
            //拷贝系统数据库
            String path = ImCoreProvider.getInstance().getDatabaseManager().getDbRootPath();
            FileUtils.copyPath(path + DatabaseManager.sysDbName, StorageUtil.getFeedbackTempDir() + File.separator + DatabaseManager.sysDbName);

            //拷贝用户数据库
            if (includeDb) {
                FileUtils.copyPath(path + userId, StorageUtil.getFeedbackTempDir() + File.separator + userId);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        //压缩

        try {
            String inputFileName = StorageUtil.getFeedbackTempDir();
            String zipFileName = StorageUtil.getAppDir();

            File inputFile = new File(inputFileName);
            File target = new File(zipFileName);

            if (!target.exists()) {
                target.mkdirs();
            }

            // The archive is named after the temp folder and written as <folder name>.zip inside
            // the app folder.
            String fName = inputFile.getName();

            FileOutputStream fout = new FileOutputStream(new File(
                    zipFileName, fName + ".zip"));

            ZipOutputStream zout = new ZipOutputStream(new BufferedOutputStream(
                    fout));

            // The zout.close below finishes the zip entries and closes the file stream before the
            // upload reads the file.
            ZipUtils.zipFile(zout, inputFile, "");

            zout.close();

            // The server-side name combines the user id and the current time in milliseconds, for
            // example feedback_1234_1700000000000.zip.
            String filename = "feedback_" + userId + "_" + System.currentTimeMillis() + ".zip";

            //上传
            String result = FeedbackSender.uploadFeedbackFile(StorageUtil.getAppDir() + File.separator + "feedbacktemp.zip",
                    AppUrls.uploadUrl, filename);
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getInt and getString throw JSONException when status or servfile is missing,
                    // and that case is handled as failure with message 2.
                    int status = jsonObject.getInt("status");
                    String file = jsonObject.getString("servfile");
                    if (status == 1) { //上传成功
                        AppLogger.debugLink("feedback uplaodsucess file : " + file);
                        FeedbackEvent feedbackEvent = new FeedbackEvent() {
                            @Override
                            public void success(Context context) {
                                // Temp files are removed only after the report event succeeds. On
                                // failure they stay until the next run clears them at its start.
                                super.success(context);
                                StorageUtil.deletePath(StorageUtil.getFeedbackTempDir());
                                StorageUtil.deletePath(StorageUtil.getAppDir() + File.separator + "feedbacktemp.zip");

                                //上传成功，后台删除文件
                                sender.mHandler.sendEmptyMessage(1);
                            }

                            @Override
                            public void failed(Context context, String errMsg) {
                                sender.mHandler.sendEmptyMessage(2);
                            }
                        };
                        feedbackEvent.about = about;
                        // The free text is wrapped in <VaLuE> tags before it is sent.
                        feedbackEvent.content = String.format("<VaLuE>%s</VaLuE>", content);
                        feedbackEvent.attachedFile = file;
                        StatisticsAgent.getInstance().onEvent(feedbackEvent);
                    } else {
                        sender.mHandler.sendEmptyMessage(2);
                    }
                } catch (JSONException e) {
                    AppLogger.errorLink(e.toString());
                    sender.mHandler.sendEmptyMessage(2);
                }
            } else {
                sender.mHandler.sendEmptyMessage(2);
            }
        } catch (Exception e) {
            // Exceptions while zipping or uploading are only logged, so no message reaches the
            // Handler in that case.
            AppLogger.errorLink(e.toString());
            e.printStackTrace();
        }
    }
}
