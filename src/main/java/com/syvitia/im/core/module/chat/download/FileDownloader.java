/*
 * Downloads a file over HTTP with Apache HttpClient, either on a new background thread tied to a
 * chat message id or synchronously on the caller's thread. The background path registers its
 * client and request under the message id in shared static maps so that cancel can shut them down.
 * It checks the cancelled flag before and during the copy, and reports progress for voice and
 * video messages. When the transfer ends it runs a per-type status task through Bolts, followed by
 * a notifier on the UI thread. The static synchronized methods and the synchronized blocks all use
 * the same class monitor; downloadSync touches none of this shared state.
 */
package com.syvitia.im.core.module.chat.download;

import android.os.Handler;

import bolts.Task;

import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.module.chat.ChatEmojiModule;
import com.syvitia.im.core.module.chat.ChatImgModule;
import com.syvitia.im.core.module.chat.ChatVideoBusiness;
import com.syvitia.im.core.module.chat.VoiceChatBusiness;
import com.syvitia.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class FileDownloader {

    public static interface Listener {

    }

    /**
     * A message id counts as cancelled when it is present as a key here; it is guarded by the
     * class monitor.
     */
    private static HashMap<String, Boolean> cancelled = new HashMap<String, Boolean>();
    /**
     * The live client and request of each running background download are kept by message id so
     * that cancel can shut down the connection and abort the request while a read is blocked.
     */
    private static HashMap<String, HttpClient> clients = new HashMap<String, HttpClient>();
    private static HashMap<String, HttpGet> requests = new HashMap<String, HttpGet>();
    private static HashMap<String, HttpURLConnection> connections = new HashMap<String, HttpURLConnection>();

    public static int httpOkStatus = 200;

    private static Object lock = new Object();
    private static Handler handler = null;
    private static Listener listener = null;

    /**
     * Returns at once; the outcome reaches the module chosen by msgType. retCode stays 0 unless no
     * file exists at filePath afterwards, in which case it is -1.
     */
    public static void downloadFile(final String url, final String filePath
            , final int msgType, final String clientMsgId, final int msgStatus, final String chatFriend, final boolean isSync) {
        // This runs on the caller's thread before the worker starts, so an earlier cancel for the
        // same id cannot stop this attempt, and a cancel made after this call is kept.
        resetCancelled(clientMsgId);

        Thread thread = new Thread() {
            public void run() {
                super.run();

                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                InputStream is = null;
                int retCode = 0;

                try {
                    // execute blocks until the headers arrive, and registration happens only
                    // afterwards. A cancel made during this wait finds nothing in the maps and
                    // only sets the flag, which the checks below then see.
                    HttpResponse getResponse = client.execute(get);
                    synchronized (FileDownloader.class) {
                        clients.put(clientMsgId, client);
                        requests.put(clientMsgId, get);
                    }
                    // A non-200 status writes nothing, so whether retCode becomes -1 depends only
                    // on whether a file already exists at filePath.
                    if (getResponse.getStatusLine().getStatusCode() == 200) {
                        if (!isCancelled(clientMsgId)) {
                            HttpEntity getResponseEntity = getResponse.getEntity();
                            if (getResponseEntity != null) {
                                try {
                                    is = getResponseEntity.getContent();
                                    // The content length is -1 when the server sends none, and
                                    // that value is then passed as the total in the progress
                                    // reports.
                                    int fileSize = (int) getResponseEntity.getContentLength();

                                    OutputStream out = new FileOutputStream(new File(filePath));
                                    try {
                                        // The buffer is 204800 bytes (200 × 1024), and a read may
                                        // return fewer. Progress is reported once per read, with
                                        // the running total readTotalSize.
                                        byte[] buf = new byte[204800];
                                        int oneReadSize;
                                        int readTotalSize = 0;
                                        while ((oneReadSize = is.read(buf)) != -1) {
                                            // The flag is checked before each chunk. Breaking out
                                            // leaves a partial file, which is deleted further down
                                            // because the id is still marked cancelled.
                                            if (!isCancelled(clientMsgId)) {
                                                out.write(buf, 0, oneReadSize);
                                                readTotalSize += oneReadSize;
                                                // report download progress to the module handling this message type
                                                switch (msgType) {
                                                    // Voice progress is reported by constructing a
                                                    // ChatSentNotifier with the running and total sizes.
                                                    case 2: {
                                                        VoiceChatBusiness voiceChatBusiness = ImCoreProvider.getInstance().getVoiceChatBusiness();
                                                        new VoiceChatBusiness.ChatSentNotifier(voiceChatBusiness, voiceChatBusiness, clientMsgId, readTotalSize, fileSize);
                                                        break;
                                                    }
                                                    // For video, the caller's msgStatus is passed along
                                                    // with the byte counts.
                                                    case 5:
                                                        ImCoreProvider.getInstance().getChatVideoBusiness().notifyVideoUploadProgress(msgStatus, clientMsgId, readTotalSize, fileSize);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            } else {
                                                break;
                                            }
                                        }
                                        out.flush();
                                    } finally {
                                        out.close();
                                    }
                                } catch (Exception e) {
                                    // Deleting the partial file makes the existence check below
                                    // set retCode to -1.
                                    new File(filePath).delete();
                                    e.printStackTrace();
                                } finally {
                                    if (is != null) {
                                        // If closing throws, the IOException goes to the outer
                                        // catch, which also deletes the file.
                                        is.close();
                                    }
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Aborting releases the request's connection, and removing the file turns the
                    // result into retCode -1.
                    get.abort();
                    new File(filePath).delete();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    get.abort();
                    new File(filePath).delete();
                } catch (Exception e) {
                    e.printStackTrace();
                    get.abort();
                    new File(filePath).delete();
                } finally {
                    // The client is shut down on every path, including after cancel has already
                    // shut it down.
                    client.getConnectionManager().shutdown();
                }

                if (!FileUtils.fileExists(filePath)) {
                    retCode = -1;
                }

                // The registration is removed only after shutdown, so a later cancel for this id
                // just sets the flag.
                synchronized (FileDownloader.class) {
                    clients.remove(clientMsgId);
                    requests.remove(clientMsgId);
                }
                // A cancelled download is deleted, and no result callback is sent for any message
                // type.
                if (isCancelled(clientMsgId)) {
                    new File(filePath).delete();
                } else {
                    // hand the result to the module handling this message type
                    switch (msgType) {
                        // Each case builds a ChatMsg that carries retCode as its status, runs the
                        // module's status task in the background, and then runs its notifier on
                        // the UI thread through continueWith.
                        case 5: {
                            ChatVideoBusiness chatVideoBusiness = ImCoreProvider.getInstance().getChatVideoBusiness();
                            ChatMsg msg = new ChatMsg();
                            msg.setStatus(retCode);
                            msg.setUrl(url);
                            msg.setMsgType(5);
                            msg.setFilePath(filePath);
                            msg.setClientMsgID(clientMsgId);
                            msg.setChatFriend(chatFriend);
                            Task.callInBackground(new ChatVideoBusiness.VideoDownloadStatusTask(chatVideoBusiness, isSync, msg, retCode)).continueWith(new ChatVideoBusiness.VideoDownloadNotifier(chatVideoBusiness, retCode), Task.UI_THREAD_EXECUTOR, null);
                            break;
                        }
                        // Image results carry a null url and pass no isSync flag to the status
                        // task.
                        case 3: {
                            ChatImgModule chatImgModule = ImCoreProvider.getInstance().getChatImgModule();
                            ChatMsg msg = new ChatMsg();
                            msg.setStatus(retCode);
                            msg.setUrl(null);
                            msg.setMsgType(3);
                            msg.setFilePath(filePath);
                            msg.setClientMsgID(clientMsgId);
                            msg.setChatFriend(chatFriend);
                            Task.callInBackground(new ChatImgModule.ImgDownloadStatusTask(chatImgModule, msg, retCode)).continueWith(new ChatImgModule.ImgDownloadNotifier(chatImgModule, retCode), Task.UI_THREAD_EXECUTOR, null);
                            break;
                        }
                        case 2: {
                            VoiceChatBusiness voiceChatBusiness = ImCoreProvider.getInstance().getVoiceChatBusiness();
                            ChatMsg msg = new ChatMsg();
                            msg.setStatus(retCode);
                            msg.setUrl(url);
                            msg.setMsgType(2);
                            msg.setFilePath(filePath);
                            msg.setClientMsgID(clientMsgId);
                            msg.setChatFriend(chatFriend);
                            Task.callInBackground(new VoiceChatBusiness.VoiceDownloadStatusTask(voiceChatBusiness, isSync, msg, retCode)).continueWith(new VoiceChatBusiness.VoiceDownloadNotifier(voiceChatBusiness, retCode), Task.UI_THREAD_EXECUTOR, null);
                            break;
                        }
                        // Types without a case here, such as any type other than 2, 3, 5 and 6,
                        // get no result callback.
                        case 6: {
                            ChatEmojiModule chatEmojiModule = ImCoreProvider.getInstance().getChatEmojiModule();
                            ChatMsg msg = new ChatMsg();
                            msg.setStatus(retCode);
                            msg.setUrl(null);
                            msg.setMsgType(6);
                            msg.setFilePath(filePath);
                            msg.setClientMsgID(clientMsgId);
                            msg.setChatFriend(chatFriend);
                            Task.callInBackground(new ChatEmojiModule.EmojiDownloadStatusTask(chatEmojiModule, isSync, msg, retCode)).continueWith(new ChatEmojiModule.EmojiDownloadNotifier(chatEmojiModule, retCode), Task.UI_THREAD_EXECUTOR, null);
                            break;
                        }
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * Blocks the caller and returns true only when the status is 200, an entity is present, the
     * declared length is positive and the copy completes. With no length or a zero length it
     * returns false without touching any file already at filePath.
     */
    public static boolean downloadSync(final String url, final String filePath) {
        boolean ret = true;

        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(url);
        InputStream is = null;

        try {
            HttpResponse getResponse = client.execute(get);
            if (getResponse.getStatusLine().getStatusCode() == 200) {
                HttpEntity getResponseEntity = getResponse.getEntity();
                if (getResponseEntity != null) {
                    try {
                        is = getResponseEntity.getContent();
                        int fileSize = (int) getResponseEntity.getContentLength();
                        if (fileSize > 0) {
                            // Any old file is removed and an empty one created before writing.
                            new File(filePath).delete();
                            new File(filePath).createNewFile();
                            OutputStream out = new FileOutputStream(new File(filePath));
                            try {
                                // Data is copied in 1 KB chunks, with no cancellation checks and
                                // no progress reports.
                                byte[] buf = new byte[1024];
                                int oneReadSize;
                                while ((oneReadSize = is.read(buf)) != -1) {
                                    out.write(buf, 0, oneReadSize);
                                }
                                out.flush();
                            } finally {
                                out.close();
                            }
                        } else {
                            ret = false;
                        }
                    } catch (Exception e) {
                        ret = false;
                        new File(filePath).delete();
                        e.printStackTrace();
                    } finally {
                        if (is != null) {
                            // A failure on close is caught by the outer handlers, which return
                            // false and delete the file even after a full copy.
                            is.close();
                        }
                    }
                } else {
                    ret = false;
                }
            } else {
                ret = false;
            }
        } catch (IOException e) {
            ret = false;
            e.printStackTrace();
            get.abort();
            new File(filePath).delete();
        } catch (IllegalStateException e) {
            ret = false;
            e.printStackTrace();
            get.abort();
            new File(filePath).delete();
        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
            get.abort();
            new File(filePath).delete();
        } finally {
            client.getConnectionManager().shutdown();
        }

        return ret;
    }

    /**
     * Synchronized on the class, like the worker's registration blocks, so the maps are never
     * changed concurrently. The flag is set first so that the worker's checks see it even when
     * nothing is registered yet.
     */
    public synchronized static void cancel(String clientMsgId) {
        // save
        cancelled.put(clientMsgId, true);

        // dispose
        HttpClient client = clients.get(clientMsgId);
        if (client != null) {
            // Shutting down the connection manager makes a blocked read in the worker throw, and
            // the catch paths there delete the file.
            client.getConnectionManager().shutdown(); // force connection
            // close
            clients.remove(clientMsgId);
        }

        HttpGet request = requests.get(clientMsgId);
        if (request != null) {
            // Aborting the request also interrupts an in-flight execute or read on that request.
            request.abort();
            requests.remove(clientMsgId);
        }

        // Errors from disconnect are ignored, and in that case the entry stays in the map.
        HttpURLConnection conn = connections.get(clientMsgId);
        if (conn != null) {
            try {
                conn.disconnect();
                connections.remove(clientMsgId);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only the presence of the key is tested, so any stored value counts as cancelled; unknown ids
     * give false.
     */
    public synchronized static boolean isCancelled(String clientMsgId) {
        boolean result = false;
        Boolean b = cancelled.get(clientMsgId);
        if (b != null) {
            result = true;

        }
        return result;
    }

    /**
     * Called only from downloadFile, before each new attempt for the id.
     */
    private static synchronized void resetCancelled(String clientMsgId) {
        cancelled.remove(clientMsgId);
    }

}
