/*
 * Drives the chat's voice panel with synthetic touches and the main looper's clock. touch builds a
 * MotionEvent at the button's horizontal centre and dispatches it, advance runs the work posted
 * for a span of looper time, and voice finds the first message of type 2 with a friend in the chat
 * database. The test first cancels a press, then records a press held in real time. It writes a
 * few bytes to the recorder's output path and waits for the upload, then registers a media length
 * for the file and plays the sent note from the chat list.
 */
package com.syvitia.android.linkmessenger.ui.audio;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.TestHost;
import com.syvitia.android.linkmessenger.ui.chat.ChatActivity;
import com.syvitia.android.linkmessenger.ui.chat.ChatPeople;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.ChatMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A voice note in a chat: held down on the voice panel it is recorded and sent, tapped in the chat
 * it is played to its end.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    static void touch(View button, int action) {
        // Touches at the button's vertical centre: a height of 40 gives y = 20.
        touch(button, action, button.getHeight() / 2f);
    }

    static void touch(View button, int action, float y) {
        // Down time and event time are both now, and the last argument is a meta state of 0; the
        // event is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                button.getWidth() / 2f, y, 0);
        button.dispatchTouchEvent(event);
        event.recycle();
    }

    static void advance(long ms) {
        // Runs every message due within the span on the main looper, without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static ChatMsg voice(String friend) {
        // Scans what getMsgsBefore returns for the friend with 0L and a limit of 50, and returns
        // the first message of type 2, or null; the null check keeps a missing type from being
        // unboxed.
        for (ChatMsg msg : ImCoreProvider.getInstance().getChatDao().getMsgsBefore(friend, 0L, 50)) {
            if (msg.getMsgType() != null && msg.getMsgType() == 2) {
                return msg;
            }
        }
        return null;
    }

    @Test
    public void voiceNoteIsRecordedSentAndPlayed() throws Exception {
        String bob = ChatPeople.befriend("5550601", "5550651")[0];
        // Marked mounted before the chat opens, so the voice panel sees mounted external storage.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Activity chat = TestHost.launch(ChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("friend_name", bob));
        TestHost.tap(chat, R.id.chat_view_voice_btn);
        View hold = chat.findViewById(R.id.voice_fragment_button);

        // A press let go high above the button, at once, is cancelled: nothing records.
        touch(hold, MotionEvent.ACTION_DOWN);
        touch(hold, MotionEvent.ACTION_MOVE, -1000);
        touch(hold, MotionEvent.ACTION_UP, -1000);
        advance(200);
        assertFalse("a cancelled press records nothing", SoundRecorder.getInstance().isRecording);

        // Wall-clock time of the press; the note's length in seconds may not exceed the time held
        // from here.
        long pressed = System.currentTimeMillis();
        touch(hold, MotionEvent.ACTION_DOWN);
        advance(100);
        SoundRecorder recorder = SoundRecorder.getInstance();
        assertTrue("the microphone records", recorder.isRecording);
        // The shadow recorder leaves the file empty, so the test writes an AMR header line and two
        // zero bytes to its output path.
        FileOutputStream out = new FileOutputStream(shadowOf(recorder.mediaRecorder).getOutputPath());
        out.write(new byte[]{'#', '!', 'A', 'M', 'R', '\n', 0, 0});
        out.close();
        // Held for 2.1 s of real time, stepping the looper 100 ms and sleeping 100 ms per turn, so
        // both clocks move.
        long end = System.currentTimeMillis() + 2100;
        while (System.currentTimeMillis() < end) {
            advance(100);
            Thread.sleep(100);
        }
        touch(hold, MotionEvent.ACTION_UP);
        advance(50);
        // Measured after the release and its 50 ms of looper time, so it also counts the time up
        // to the release.
        long held = System.currentTimeMillis() - pressed;
        assertFalse("the recorder stops", recorder.isRecording);
        assertTrue("the note is sent", TestHost.waitFor(() -> voice(bob) != null && voice(bob).getServerMsgID() != null
                && voice(bob).getServerMsgID() > 0));
        ChatMsg sent = voice(bob);
        // Timed in real time: at least the 2.1 s held, and no more than the test took (a slow machine may add some).
        assertTrue(sent.getLength() + " s after " + held + " ms", sent.getLength() >= 2 && sent.getLength() <= held / 1000);

        String path = sent.getFilePath();
        // The shadow player needs media info for the path: a length of 2000 ms and no preparation
        // delay make playback end 2 s after it starts.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
        ListView list = (ListView) chat.findViewById(R.id.listview);
        int row = -1;
        // Finds the row by client message id; the last match wins, and row stays -1 if there is
        // none.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ChatMsg && sent.getClientMsgID().equals(((ChatMsg) item).getClientMsgID())) {
                row = i;
            }
        }
        assertTrue("the note is listed", row >= 0);
        list.getAdapter().getView(row, null, list).findViewById(R.id.parent_view).performClick();
        assertEquals("it plays", path, AudioPlayer.getInstance().filePath);
        // 2.1 s of looper time runs past the 2 s length, so the player has reached the end and
        // cleared filePath.
        advance(2100);
        assertNull("and stops at its end", AudioPlayer.getInstance().filePath);
    }
}
