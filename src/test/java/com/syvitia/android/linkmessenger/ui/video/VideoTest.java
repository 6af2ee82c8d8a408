/*
 * Drives the chat's two video paths end to end under Robolectric: picking a device video and
 * recording a clip with the camera. Both tests open a chat with a new friend through chatWith and
 * morePanel, follow each activity started for result, and hand each result back with
 * SettingsTest.giveBack. At the end they look up the sent message with video. hasFrames must be
 * given the exact path the code will read, which each test takes from the client id in that
 * activity's intent. runUntil advances the main looper's fake clock so posted and delayed work on
 * the main thread gets to run.
 */
package com.syvitia.android.linkmessenger.ui.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.widget.GridView;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.TestHost;
import com.syvitia.android.linkmessenger.ui.chat.ChatActivity;
import com.syvitia.android.linkmessenger.ui.chat.ChatFragment;
import com.syvitia.android.linkmessenger.ui.chat.ChatPeople;
import com.syvitia.android.linkmessenger.ui.chat.MediaFragment;
import com.syvitia.android.linkmessenger.ui.photo.MediaStoreFake;
import com.syvitia.android.linkmessenger.ui.setting.SettingsTest;
import com.syvitia.android.linkmessenger.ui.widget.VideoSurfaceView;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.module.chat.helper.VideoFileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Videos in a chat, from its "more" panel: a video of the device picked, previewed and copied for
 * the message; a clip recorded with the camera, previewed and sent.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    /** The chat with the friend, its "more" panel open. */
    static MediaFragment morePanel(Activity chat) throws Exception {
        // The chat fragment is found by its tag. Its bottom fragment may be set only after launch,
        // so the wait must finish before btn_media is tapped. The media panel is then looked up in
        // the bottom fragment's child fragment manager, not the activity's.
        ChatFragment fragment = (ChatFragment) ((ChatActivity) chat).getSupportFragmentManager().findFragmentByTag("chat_tag");
        assertTrue(TestHost.waitFor(() -> fragment.bottomFragment != null));
        TestHost.tap(chat, R.id.btn_media);
        MediaFragment panel = (MediaFragment) fragment.bottomFragment.getChildFragmentManager().findFragmentByTag("media");
        assertNotNull("the panel opens", panel);
        return panel;
    }

    static Activity chatWith(String friend) {
        // External storage is marked mounted before the activity starts, so the chat sees it at
        // launch; the friend reaches ChatActivity as the "friend_name" extra.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        return TestHost.launch(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("friend_name", friend));
    }

    /** The device reads the video file: its size, its length and the frame in its middle. */
    static void hasFrames(String path, int durationMs) {
        // Metadata is registered on the shadow retriever by path, so it applies only when the code
        // under test reads that same path; values are strings, as extractMetadata returns them.
        Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xFF336699);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        // Frame times are in microseconds, so durationMs * 500 is the midpoint: for 4000 ms the
        // frame sits at 2,000,000 µs, that is 2 s in.
        ShadowMediaMetadataRetriever.addFrame(path, durationMs * 500L, frame);
    }

    static ChatMsg video(String friend) {
        // Scans up to 50 of the friend's messages and returns the first whose type is 5, or null
        // if none is. The null check comes first because the type is a boxed value, and unboxing
        // null would throw.
        for (ChatMsg msg : ImCoreProvider.getInstance().getChatDao().getMsgsBefore(friend, 0L, 50)) {
            if (msg.getMsgType() != null && msg.getMsgType() == 5) {
                return msg;
            }
        }
        return null;
    }

    /** Runs the main thread with its clock until done or 5 s. */
    static boolean runUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Each poll advances the main looper by 100 ms of its fake clock before checking, so
        // timers and posted work run between checks; a condition that waits on the main thread
        // could otherwise never turn true.
        return TestHost.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.call();
        });
    }

    @Test
    public void deviceVideoIsPreviewedAndCopiedForTheMessage() throws Exception {
        // The first element befriend returns is the friend name used to open the chat and to find
        // the sent message.
        String bob = ChatPeople.befriend("5550501", "5550551")[0];
        MediaStoreFake.install();
        // The fake store holds a 4000 ms video; the list later shows it as 0:04 and the result
        // carries a length of 4 seconds.
        String source = MediaStoreFake.addVideo("trip.mp4", 4000);
        Activity chat = chatWith(bob);
        morePanel(chat).openLocalVideo();

        Activity list = SettingsTest.startedForResult(chat);
        assertEquals(SelectVideoActivity.class, list.getClass());
        String clientId = list.getIntent().getStringExtra("extrs_videoclientid");
        // Metadata goes on the client id's video path, where the picked video is copied (checked
        // below by comparing sizes), rather than on source.
        hasFrames(VideoFileHelper.getVideoFilePath(clientId), 4000);
        GridView grid = (GridView) list.findViewById(R.id.video_gridview);
        // until it is read, the grid shows a placeholder cell (0:00) for it
        assertTrue("the device's video is listed", runUntil(() -> grid.getAdapter().getCount() == 1
                && "0:04".equals(((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.video_tv_duration)).getText().toString())));
        // Clicking the first cell opens the preview for that video as an activity started for
        // result from the list.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);

        Activity preview = SettingsTest.startedForResult(list);
        assertEquals(SelectVideoPreviewActivity.class, preview.getClass());
        // After select is tapped and the preview's result is given back, the list's finishing is
        // polled with runUntil, because it follows work run on the main looper. Once the list is
        // finishing, the copy must match the source's byte count and the result must carry 4 s.
        TestHost.tap(preview, R.id.select_txt);
        SettingsTest.giveBack(list, preview);
        assertTrue("the video is copied for the chat and the list closes", runUntil(list::isFinishing));
        assertEquals(new File(source).length(), new File(VideoFileHelper.getVideoFilePath(clientId)).length());
        assertEquals(4, shadowOf(list).getResultIntent().getIntExtra(VideoPreviewActivity.extraLength, 0));

        // The list's result goes back to the chat, which sends the video message; its client
        // message id must equal the id handed to the list, tying the copied file to the message.
        SettingsTest.giveBack(chat, list);
        assertTrue("the video message is sent", TestHost.waitFor(() -> video(bob) != null));
        assertEquals(clientId, video(bob).getClientMsgID());
    }

    @Test
    public void recordedClipIsPreviewedAndSent() throws Exception {
        String bob = ChatPeople.befriend("5550502", "5550552")[0];
        // A back-facing camera is registered at index 0 so the record screen has a camera to open;
        // the assertion after the surface callbacks checks that it did.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Activity chat = chatWith(bob);
        morePanel(chat).recordVideo();

        Activity record = SettingsTest.startedForResult(chat);
        assertEquals(VideoRecordActivity.class, record.getClass());
        VideoSurfaceView surface = (VideoSurfaceView) record.findViewById(R.id.surfaceView);
        // The shadow surface does not create itself, so each registered callback is told by hand
        // that the surface exists; only after these calls is the camera checked as open.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        assertNotNull("the camera is open", surface.getCamera());
        String clientId = record.getIntent().getStringExtra("key_video_client_id");
        String clip = VideoFileHelper.getVideoFilePath(clientId);
        // Metadata for a 3000 ms clip is registered on the recording's path before recording
        // starts.
        hasFrames(clip, 3000);

        assertEquals("the shutter reads a word", "Record", SettingsTest.text(record, R.id.camera_video_start));
        long started = System.currentTimeMillis();
        TestHost.tap(record, R.id.camera_video_start);
        assertTrue("recording", surface.recording);
        // Bytes are written to the clip path while recording, so the file exists and is not empty
        // when done is tapped.
        FileOutputStream out = new FileOutputStream(clip);
        out.write(new byte[4096]);
        out.close();
        // The clip is timed in real time: at least 3 s, and no more than the test waited (a slow machine may add some).
        assertTrue(runUntil(() -> SettingsTest.text(record, R.id.video_record_time).compareTo("0:03") >= 0));
        // The shown time was compared as text, which orders correctly only while it reads 0:SS.
        // substring(2) takes the digits after "0:", so 0:04 shown after 4300 ms gives 4, within 3
        // to 4300 / 1000 = 4.
        long waited = System.currentTimeMillis() - started;
        String shown = SettingsTest.text(record, R.id.video_record_time);
        int seconds = Integer.parseInt(shown.substring(2));
        assertTrue(shown + " after " + waited + " ms", shown.startsWith("0:") && seconds >= 3 && seconds <= waited / 1000);
        // Done finishes the record activity at once; its result is then handed to the chat, which
        // starts the preview for result.
        TestHost.tap(record, R.id.camera_video_done);
        assertTrue(record.isFinishing());

        SettingsTest.giveBack(chat, record);
        Activity preview = SettingsTest.startedForResult(chat);
        assertEquals(VideoPreviewActivity.class, preview.getClass());
        assertEquals("the play button reads a word", "Play", SettingsTest.text(preview, R.id.chat_video_review_record));
        // The preview's info text begins with the same whole seconds the record timer showed.
        assertTrue(SettingsTest.text(preview, R.id.chat_video_review_info).startsWith(seconds + " seconds"));
        // Back asks before the clip is dropped; the preview stays while the user decides
        preview.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        preview.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse("Back asks first", preview.isFinishing());
        // The dialog is dismissed without a choice, so the clip stays and done can still send it;
        // the sent message's length must equal the seconds the timer showed.
        ShadowDialog.getLatestDialog().dismiss();
        TestHost.tap(preview, R.id.camera_video_done);
        SettingsTest.giveBack(chat, preview);
        assertTrue("the clip is sent", TestHost.waitFor(() -> video(bob) != null));
        assertEquals(seconds, video(bob).getLength().intValue());
    }
}
