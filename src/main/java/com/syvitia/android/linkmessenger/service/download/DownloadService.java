/*
 * Runs as an IntentService, so requests are handled one at a time on its worker thread.
 * onHandleIntent checks the request, download streams the package into a .part file beside the
 * target in files/stickers and renames it, and unpack extracts and imports it through the
 * StickerManager. Every checked request ends with a broadcast, which sends the same action back,
 * limited to this app's package.
 */
package com.syvitia.android.linkmessenger.service.download;

import android.app.IntentService;
import android.content.Intent;

import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.model.StickerInfo;
import com.syvitia.im.core.module.emoticon.StickerManager;
import com.syvitia.im.core.module.emoticon.StickerPaths;
import com.syvitia.utils.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads sticker packages one after another. A request is the action ACTION_STICKER with type 6
 * and the extras url, file_name and id. Progress goes out as broadcasts of the same action: type 0
 * with "process_progress" (percent, as text), type 1 when the set is saved, unzipped and imported, and
 * type 9 when that failed; each carries the "url" and "id".
 */
public class DownloadService extends IntentService {
    public static final String ACTION_STICKER = "com.syvitia.android.linkmessenger.service.download.sticker";
    /**
     * Only a request intent carries type 6; the other types appear only on outgoing broadcasts.
     */
    static final int TYPE_REQUEST = 6;
    static final int TYPE_PROGRESS = 0;
    static final int TYPE_DONE = 1;
    static final int TYPE_FAILED = 9;

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Anything else, including this service's own broadcast types, is ignored silently.
        if (intent == null || !ACTION_STICKER.equals(intent.getAction())
                || intent.getIntExtra("type", -1) != TYPE_REQUEST) {
            return;
        }
        String url = intent.getStringExtra("url");
        String fileName = intent.getStringExtra("file_name");
        // The id is read as a long, falling back to an int extra: a sender that put the int 42
        // gets 42, and a missing id gives 0.
        long id = intent.getLongExtra("id", intent.getIntExtra("id", 0));
        // A request without a url or file name fails at once and is still reported.
        if (url == null || fileName == null) {
            broadcast(TYPE_FAILED, url, id, null);
            return;
        }
        File dir = new File(getFilesDir(), "stickers");
        if (!dir.exists() && !dir.mkdirs()) {
            broadcast(TYPE_FAILED, url, id, null);
            return;
        }
        // Only the last path part of file_name is kept, so "a/b/set.zip" is written as
        // stickers/set.zip.
        File target = new File(dir, new File(fileName).getName());
        // The && means unpack runs only after a successful download; either failure gives
        // TYPE_FAILED.
        broadcast(download(url, target, id) && unpack(target, id) ? TYPE_DONE : TYPE_FAILED, url, id, null);
    }

    /**
     * Unzips the package into the set's native folder and imports its stickers (state 5); the set
     * is then the user's (status bit 1), which the server keeps among the sets the user has taken.
     */
    private boolean unpack(File zip, long id) {
        StickerManager stickers = CoreManager2.getInstance().getStickerManager();
        StickerInfo sticker = stickers.getStickerInfo(id);
        try {
            // Files go into a folder named by the id under the native sticker path; a failed unzip
            // ends before any import.
            ZipUtils.unzip(zip, StickerPaths.getNativePath() + File.separator + id);
        } catch (Exception e) {
            return false;
        }
        // A set the manager does not know, or a failed import, fails the request.
        if (sticker == null || !stickers.importSticker(sticker)) {
            return false;
        }
        // Bit 1 is added and the other bits are kept: status 4 becomes 5.
        long status = sticker.getStatus() | 1L;
        stickers.updateStickerStateAndStatus(id, 5, status);
        StickerManager.updateEmoticons(id, status, sticker.getSource());
        return true;
    }

    private boolean download(String url, File target, long id) {
        HttpURLConnection connection = null;
        // Data goes to a .part file first, so the target appears only once the stream has ended
        // and the rename has worked.
        File part = new File(target.getPath() + ".part");
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting waits up to 15 seconds, and each read up to 30.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // An unknown length gives -1, and then no progress goes out.
            long total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                long loaded = 0;
                int lastPercent = -1;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    loaded += n;
                    if (total > 0) {
                        // The percent comes from the bytes so far: 4096 of 10000 gives 40. A
                        // broadcast goes out only when the whole percent changes.
                        int percent = (int) (loaded * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            broadcast(TYPE_PROGRESS, url, id, String.valueOf(percent));
                        }
                    }
                }
            } finally {
                in.close();
                out.close();
            }
            // A failed rename counts as a failed download.
            return part.renameTo(target);
        } catch (IOException e) {
            // A read or write error removes the partial file.
            part.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void broadcast(int type, String url, long id, String progress) {
        Intent intent = new Intent(ACTION_STICKER);
        // Limits delivery to receivers in this app.
        intent.setPackage(getPackageName());
        intent.putExtra("type", type);
        intent.putExtra("url", url);
        intent.putExtra("id", id);
        if (progress != null) {
            intent.putExtra("process_progress", progress);
        }
        sendBroadcast(intent);
    }
}
