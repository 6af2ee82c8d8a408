/*
 * Shows a grid of local videos and returns the one the user picks to the calling screen. An
 * AsyncTask fills the shared list, first with videos in the app's video directory (newest first)
 * and then with MediaStore videos that still exist on disk. A tap opens
 * SelectVideoPreviewActivity. An OK result indexes list by its request code and either returns the
 * path at once or, when saveFile is set, copies the file to the chat video path on a background
 * thread and replies through mHandler. onDestroy clears the adapter and, if recycle is set, the
 * bitmap cache.
 */
package com.syvitia.android.linkmessenger.ui.video;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import bolts.Task;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.android.linkmessenger.utils.ToastUtils;
import com.syvitia.app.common.storage.StorageUtil;
import com.syvitia.app.common.thread.CustomAsyncTask;
import com.syvitia.im.core.module.chat.util.ChatFilePaths;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.util.DeviceUtils;
import com.syvitia.util.FileUtils;
import com.syvitia.util.Logger;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class SelectVideoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    final String TAG = SelectVideoActivity.class.getSimpleName();
    private GridView gridView;
    VideoAdapter adapter;
    /**
     * Filled on the background thread, with cached-directory videos ahead of MediaStore ones.
     * onActivityResult treats a request code as an index into this list.
     */
    List<VideoBean> list = new ArrayList<VideoBean>();

    private BitmapCache videoCache;
    private String clientId;
    /**
     * When true, onDestroy clears the shared BitmapCache in the background.
     */
    private boolean recycle;
    /**
     * Decides whether sendVideo copies the file to the client's video path before answering, or
     * answers at once with the original path.
     */
    private boolean saveFile;

    /**
     * Handles message 1 posted by sendVideo's copy task. On success it returns type 6, the client
     * id and the length but no path, since the copy was made to
     * ChatFilePaths.getVideoPath(clientId). On failure it shows a toast. Both branches finish the
     * activity.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                showWaitDialog(getString(R.string.friend_msg_send_wait), false);
                if ((Boolean) msg.obj) {
                    Intent intent = new Intent();
                    intent.putExtra(VideoPreviewActivity.extraType, 6);
                    intent.putExtra(VideoPreviewActivity.extraClientId, clientId);
                    intent.putExtra(VideoPreviewActivity.extraLength, msg.arg1);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtils.show(R.string.chat_video_txt_sd_fail);
                    finish();
                }
            }
        }
    };

    /**
     * These three extra keys must match the ones read in onCreate and written in
     * onSaveInstanceState.
     */
    public static void launch(Activity aty, String clientId, int requestCode, boolean recycle, boolean saveFile) {
        Intent intent = new Intent();
        intent.setClass(aty, SelectVideoActivity.class);
        intent.putExtra("extrs_videoclientid", clientId);
        intent.putExtra("extrs_isrecycle", recycle);
        intent.putExtra("extrs_is_savefile", saveFile);
        aty.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent is read only on a fresh start, where both flags default to true. After
        // recreation the values come from onSaveInstanceState.
        if (savedInstanceState == null) {
            clientId = getIntent().getStringExtra("extrs_videoclientid");
            recycle = getIntent().getBooleanExtra("extrs_isrecycle", true);
            saveFile = getIntent().getBooleanExtra("extrs_is_savefile", true);
        } else {
            clientId = savedInstanceState.getString("extrs_videoclientid");
            recycle = savedInstanceState.getBoolean("extrs_isrecycle");
            saveFile = savedInstanceState.getBoolean("extrs_is_savefile");
        }

        setContentView(R.layout.activity_videofile_list);
        gridView = (GridView) findViewById(R.id.video_gridview);
        gridView.setOnItemClickListener(this);
        videoCache = BitmapCache.getInstance();
        adapter = new VideoAdapter(this, videoCache);
        gridView.setAdapter(adapter);

        findViewById(R.id.rl_title_bar_back).setOnClickListener(this);
        setTitle(R.string.chat_more_btn_localvideo);
        //异步加载视频列表
        AsyncTask<Integer, Integer, Integer> task = new AsyncTask<Integer, Integer, Integer>() {
            @Override
            protected Integer doInBackground(Integer... params) {
                // Sorted by title. A null cursor skips all loading, and onPostExecute then shows
                // an empty grid.
                Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Video.Media.TITLE);
                startManagingCursor(cursor);
                if (cursor != null) {
                    // Sends the row count so that onProgressUpdate can show that many placeholder
                    // cells. The final list can be longer (cached files are added) or shorter
                    // (missing files are skipped).
                    publishProgress(cursor.getCount());
                    boolean isClearCacheAll;
                    try {
                        isClearCacheAll = loadCachedVideos();
                    } catch (IOException e) {
                        // If the directory cannot be listed, the partly filled list is cleared and
                        // isClearCacheAll stays false. The cache-directory videos then come from
                        // MediaStore rows instead.
                        Logger.e(TAG, e.getMessage());
                        isClearCacheAll = false;
                        list.clear();
                    }

                    while (cursor.moveToNext()) {
                        int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                        String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                        int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                        long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                        String type = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                        String desc = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DESCRIPTION));
                        File file = new File(path);
                        // skip files of the cache directory when they were already listed above
                        if (file.exists() && !(file.getParent().equals(StorageUtil.getVideoDir()) && isClearCacheAll)) {
                            // The name is the part after the last slash, for example "clip.mp4"
                            // from "/sdcard/Movies/clip.mp4".
                            String name = path.substring(path.lastIndexOf("/") + 1);
                            VideoBean item = new VideoBean();
                            item.id = id;
                            item.name = name;
                            item.title = title;
                            item.path = path;
                            item.size = size;

                            // The duration is in ms. For example, 125000 gives minute 2, second 5
                            // and "2:05", and 9000 gives "0:09".
                            long minute = duration / 1000 / 60;
                            long second = duration / 1000 % 60;
                            String t = minute + ":" + ((second >= 10) ? second : "0" + second);
                            int length = (duration / 1000);
                            // A clip under one second, for example 400 ms, would get length 0 and
                            // "0:00". If its size is nonzero it gets length 1 and "00:01" instead.
                            if (length == 0 && size > 0) {
                                length = 1;
                                t = "00:01";
                            }
                            item.length = length;
                            item.duration = t;
                            item.type = type;
                            item.description = desc;
                            list.add(item);
                        }
                    }
                }
                return 0;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // Replaces the placeholder cells with the filled list.
                adapter.setVideos(list);
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);
                // One empty entry per MediaStore row, so the grid has its size before real data
                // exists. Taps on these entries are ignored while their path is empty.
                List<VideoBean> temp = new ArrayList<VideoBean>();
                for (int i = 0; i < values[0]; i++) {
                    temp.add(new VideoBean());
                }
                adapter.setVideos(temp);
            }
        };

        if (DeviceUtils.hasHoneycomb()) {
            task.executeOnExecutor(CustomAsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }

    }

    /**
     * Adds each file in the video directory whose name ends with VIDEO_SUFFIX, newest first. Sizes
     * come from the file and durations from its metadata; id, title and type are left unset.
     * Returns true when the directory is missing or was listed. It throws IOException when
     * listFiles returns null, and the caller then falls back to MediaStore.
     */
    private boolean loadCachedVideos() throws IOException {
        File dir = new File(StorageUtil.getVideoDir());
        if (dir.exists()) {
            File[] files = dir.listFiles(new VideoFileFilter(ChatFilePaths.VIDEO_SUFFIX));
            if (files == null) {
                throw new IOException("cannot list " + dir.getPath());
            }
            sortByModifiedTime(files);
            if (files.length > 0) {
                for (File file : files) {
                    if (file.exists()) {
                        VideoBean item = new VideoBean();
                        item.name = file.getName();
                        item.path = file.getPath();
                        item.size = file.length();

                        // getVideoDuration gives 0 when the metadata cannot be read. A nonempty
                        // file then shows "00:01" with length 1, and an empty one shows "0:00".
                        long time = getVideoDuration(file.getPath());
                        long minute = time / 1000 / 60;
                        long second = time / 1000 % 60;
                        String duration = minute + ":" + ((second >= 10) ? second : "0" + second);
                        int length = (int) time / 1000;
                        if (length == 0 && file.length() > 0) {
                            length = 1;
                            duration = "00:01";
                        }
                        item.length = length;
                        item.duration = duration;
                        list.add(item);
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the adapter's entries before the cache is released.
        if (adapter != null) {
            adapter.list.clear();
        }
        if (recycle && videoCache != null) {
            // The cache is captured in a final local so that the background callable can reach it
            // after the activity is gone.
            final BitmapCache cache = videoCache;
            // recycle the cache in a task
            Task.callInBackground(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    new ClearCacheCallable(cache).call();
                    return null;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title_bar_back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.d(TAG, "video click");
        // Entries without a path are ignored. The cell's own entry is taken: while the list loads,
        // the grid shows placeholders that the loading list does not have yet.
        VideoBean item = (VideoBean) adapter.getItem(position);
        if (!TextUtils.isEmpty(item.path)) {
            // 文件最大不能超过15MB
            if (15728640L < item.size) {
                StatisticsAgent.getInstance().onEvent("01000040");
                ToastUtils.show(R.string.chat_video_txt_outstrip);
            } else {
                // The position passed here is the index that onActivityResult later expects back
                // as requestCode into list.
                SelectVideoPreviewActivity.startPreview(this, position, item.path, item.length);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A request code that is not a valid list index is ignored, as is any result other than
        // OK.
        if (resultCode == RESULT_OK && requestCode < list.size()) {
            final VideoBean bean = list.get(requestCode);
            DeviceUtils.NetState netType = DeviceUtils.getNetState(this);
            // On network types 1, 2 or 3, a file of 5242880 bytes (5 × 1024 × 1024) or more needs
            // the user's confirmation, and cancel does nothing. All other cases send at once.
            if ((netType.nType == 2
                    || netType.nType == 3
                    || netType.nType == 1)
                    && bean.size >= 5242880L) {
                DialogUtils.showNoticeResDialog(this, R.string.chat_video_network_txt_send,
                        R.string.btn_ok, R.string.btn_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                                sendVideo(bean.path, bean.length);
                            }
                        }, null).show();
            } else {
                sendVideo(bean.path, bean.length);
            }
        }
    }

    /**
     * An empty path does nothing. Without saveFile the original path is returned at once. With it,
     * the copy runs on a background thread and the answer comes back through mHandler, so finish
     * happens in handleMessage.
     */
    @SuppressLint("NewApi")
    private void sendVideo(final String path, final int length) {
        if (!TextUtils.isEmpty(path)) {
            if (!saveFile) {
                Intent intent = new Intent();
                intent.putExtra(VideoPreviewActivity.extraClientId, clientId);
                intent.putExtra(VideoPreviewActivity.extraPath, path);
                intent.putExtra(VideoPreviewActivity.extraLength, length);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                showWaitDialog(getString(R.string.friend_msg_send_wait), true);
                // 拷贝到指定目录下
                Callable<Object> callable = new Callable<Object>() {

                    @Override
                    public Object call() throws Exception {
                        String target = ChatFilePaths.getVideoPath(clientId);

                        long startTime = System.currentTimeMillis();
                        boolean result = true;
                        // An existing file at the target is not copied over and counts as success.
                        if (!(new File(target).exists())) {
                            Logger.d(TAG, "===moveVideo===");
                            result = FileUtils.copyFile(path, target);
                        }
                        long endTime = System.currentTimeMillis();
                        Message msg = new Message();
                        msg.what = 1;
                        msg.arg1 = length;
                        msg.obj = result;

                        // keep the wait dialog visible for at least 600 ms
                        if (endTime - startTime < 600L) {
                            // For example, a copy that took 150 ms posts the message 450 ms later,
                            // while one taking 700 ms posts it at once.
                            mHandler.sendMessageDelayed(msg, 600L - (endTime - startTime));
                        } else {
                            mHandler.sendMessageDelayed(msg, 0);
                        }
                        return null;
                    }
                };
                Task.callInBackground(callable);
            }
        }
    }

    /**
     * Bubble sort that puts newer files first. Each pass i walks from the end and swaps
     * neighbours, so the newest remaining file reaches index i, and equal times keep their order.
     * For example, modified times [1, 3, 2] become [3, 2, 1].
     */
    private static void sortByModifiedTime(File[] files) {
        for (int i = 0; i < files.length; i++) {
            for (int j = files.length - 1; j > i; j--) {
                boolean bChange = files[j].lastModified() > files[j - 1].lastModified();
                if (bChange) {
                    File temp = files[j];
                    files[j] = files[j - 1];
                    files[j - 1] = temp;
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    static long getVideoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (path != null) {
                retriever.setDataSource(path);
            }
            String st = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return Long.parseLong(st);
        } catch (Exception e) {
            Log.e("TAG", "MediaMetadataRetriever exception " + e);
        } finally {
            try { retriever.release(); } catch (IOException e) { }
        }
        return 0;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("extrs_videoclientid", clientId);
        outState.putBoolean("extrs_isrecycle", recycle);
        outState.putBoolean("extrs_is_savefile", saveFile);
    }

    /**
     * Accepts names ending with the given suffix, case-sensitively. The file type is not checked,
     * so a directory with a matching name also passes.
     */
    private final class VideoFileFilter implements FilenameFilter {
        private String type;

        public VideoFileFilter(String type) {
            this.type = type;
        }

        @Override
        public boolean accept(File dir, String name) {
            return name.endsWith(type);
        }
    }
}
