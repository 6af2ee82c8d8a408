/*
 * Uploads a feedback archive to a server as a multipart/form-data POST and returns the first line
 * of the response. The form carries three fields in order: appType set to android, an uploadToken
 * derived from the upload file name, and upFile holding the file bytes. The instance only keeps
 * the Handler that FeedbackTask posts its result codes to; the upload itself is static.
 */
package com.syvitia.android.linkmessenger.ui.setting.account;

import android.os.Handler;

import com.syvitia.utils.AppLogger;
import com.syvitia.utils.HashUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public final class FeedbackSender extends AccountSettingBase {
    /**
     * FeedbackTask posts message 1 here after a successful upload and report, and message 2 on
     * failure.
     */
    Handler mHandler;

    public FeedbackSender(Handler handler) {
        this.mHandler = handler;
    }

    public static String uploadFeedbackFile(String path, String spServer, String filename) {
        // Without a logged-in account the file is deleted and nothing is sent; the caller treats
        // the null return as a failed upload.
        if (getAccountModule().getAccountInfo() == null) {
            new File(path).delete();
            return null;
        }
        String result = null;
        DataOutputStream dos;
        InputStream is;
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        String boundary = "******";
        int bytesRead;
        byte[] buffer;
        int maxBufferSize = 8192;
        String fileName = path;
        try {
            URL url = new URL(spServer);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Chunked streaming sends the body in 128 KiB pieces without computing a
            // Content-Length first.
            conn.setChunkedStreamingMode(128 * 1024);    // 块模式
            // Allow Inputs & Outputs
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Enable POST method
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            // Every part below opens with a line made of -- plus this boundary, and the body ends
            // with --******-- followed by CRLF.
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            dos = new DataOutputStream(conn.getOutputStream());
            dos.writeBytes(twoHyphens + boundary + lineEnd);
            dos.writeBytes("Content-Disposition: form-data; name=\"appType\"" + lineEnd);
            dos.writeBytes(lineEnd);
            dos.writeBytes("android");
            dos.writeBytes(lineEnd);

            dos.writeBytes(twoHyphens + boundary + lineEnd);
            dos.writeBytes("Content-Disposition: form-data; name=\"uploadToken\"" + lineEnd);
            dos.writeBytes(lineEnd);
            String u = "YOUR_UPLOAD_TOKEN_SALT" + filename + "YOUR_UPLOAD_TOKEN_SALT";
            // The token is the MD5 of filename with the same fixed string before and after it, so
            // it depends only on the given name and not on the file contents.
            String uploadToken = HashUtils.md5String(u);
            dos.writeBytes(uploadToken);
            dos.writeBytes(lineEnd);

            dos.writeBytes(twoHyphens + boundary + lineEnd);
            dos.writeBytes("Content-Disposition: form-data; name=\"upFile\"; filename=\""
                    + filename + "\"" + lineEnd);
            dos.writeBytes(lineEnd);

            // create a buffer of maximum size
            FileInputStream fileInputStream = new FileInputStream(fileName);
            buffer = new byte[maxBufferSize];
            // read file and write it into form...
            bytesRead = fileInputStream.read(buffer);
            // Copies the file in reads of at most 8192 bytes; read returns -1 at end of file,
            // which ends the loop.
            while (bytesRead != -1) {
                dos.write(buffer, 0, bytesRead);
                bytesRead = fileInputStream.read(buffer);
            }
            // close streams
            fileInputStream.close();

            dos.writeBytes(lineEnd);
            dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
            dos.flush();
            dos.close();
            // Responses from the server
            is = conn.getInputStream();
            InputStreamReader isr = new InputStreamReader(is, "utf-8");
            BufferedReader br = new BufferedReader(isr);
            // Only the first response line is returned, and any exception along the way makes the
            // result null.
            result = br.readLine();
            AppLogger.logError("uploadFile", result);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

}
