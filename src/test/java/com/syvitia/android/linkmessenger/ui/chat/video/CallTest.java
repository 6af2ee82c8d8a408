package com.syvitia.android.linkmessenger.ui.chat.video;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.TestHost;
import com.syvitia.android.linkmessenger.adapter2.VideoStatusAdapter;
import com.syvitia.android.linkmessenger.model.ChatVideoStatusBean;
import com.syvitia.android.linkmessenger.service.MsgService;
import com.syvitia.android.linkmessenger.ui.chat.ChatPeople;
import com.syvitia.android.linkmessenger.ui.contacts.People;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.api.model.response.VoipInviteResp;
import com.syvitia.im.core.api.model.response.VoipNewChannelResp;
import com.syvitia.im.core.callback.MobileInviteCallback;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.utils.DisplayUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Voice and video calls on the in-process server and the call engine's stand-in: placed from a
 * friend's profile and cancelled, a friend's call answered and hung up, and a group call's member grid.
 */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

    /** Taps a button of the call screen: its icon takes the tap. */
    static void press(Activity call, int button) {
        call.findViewById(button).findViewById(R.id.iv_video_bottom).performClick();
        // Idling the main looper runs what the click posted before the caller checks the screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** As TestHost.waitFor, with room for a loaded machine: up to 20 s. */
    static boolean waitLong(Callable<Boolean> done) throws Exception {
        // TestHost.waitFor is run again and again until the deadline, so a slow machine gets many
        // rounds. The result is false only after 20000 ms have passed without success.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            if (TestHost.waitFor(done)) {
                return true;
            }
        }
        return false;
    }

    /** The call record of that type (88 voice, 89 video) with that text in the chat with the friend. */
    static boolean recorded(String friend, int msgType, String text) {
        for (ChatMsg msg : ImCoreProvider.getInstance().getChatDao().getMsgsBefore(friend, 0L, 50)) {
            // The null check comes first, because comparing a null Integer with == unboxes it and
            // throws a NullPointerException.
            if (msg.getMsgType() != null && msg.getMsgType() == msgType && text.equals(msg.getContent())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void placeCancelAnswerAndHangUp() throws Exception {
        String bob = ChatPeople.befriend("5554001", "5554002")[0];
        String me = People.me();
        Activity profile = ChatPeople.profileOf(bob);

        TestHost.tap(profile, R.id.rl_voicecall);
        Activity call = TestHost.follow(profile);
        assertTrue("the call screen opens", call instanceof VideoActivity);
        assertEquals("as a voice call", View.VISIBLE, call.findViewById(R.id.rl_voice_chat).getVisibility());
        // The call screen keeps a static current instance, and its userNameList holds the callee.
        // The test later takes a null current as the sign that the screen has ended.
        assertEquals(bob, VideoActivity.current.userNameList);
        // This test takes status 3 on the first pending entry to mean Bob is being rung.
        assertTrue("Bob is rung", waitLong(() -> VideoActivity.current.getPendingStatuses().get(0).status == 3));
        press(call, R.id.cvb_video_bottom_single);
        assertTrue("cancelling ends it", waitLong(() -> call.isFinishing() && VideoActivity.current == null));
        // The same cancel text is expected for the voice record, type 88, and for the video
        // record, type 89.
        String cancelled = call.getString(R.string.chat_voice_msg_canceled);
        assertTrue("and is recorded in the chat", waitLong(() -> recorded(bob, 88, cancelled)));

        TestHost.tap(profile, R.id.rl_videocall);
        Activity video = TestHost.follow(profile);
        assertTrue(video instanceof VideoActivity);
        assertEquals("as a video call", View.VISIBLE, video.findViewById(R.id.rl_video_chat).getVisibility());
        assertTrue(waitLong(() -> VideoActivity.current.getPendingStatuses().get(0).status == 3));
        press(video, R.id.cvb_video_bottom_single);
        assertTrue(waitLong(() -> video.isFinishing() && recorded(bob, 89, cancelled)));

        // Bob calls me while I am away; the call rings when I am back.
        ChatPeople.logIn("5554002");
        // The callback sets the room key on whatever thread it runs on, so an AtomicReference
        // carries the key back to the test thread.
        AtomicReference<String> room = new AtomicReference<>();
        CoreManager2.getInstance().getVoipModule().newChannel(new MobileInviteCallback<VoipNewChannelResp>(null) {
            @Override
            public void onResult(int errorCode, VoipNewChannelResp result) {
                // Inviting needs the room key that the new channel returned, so the invite is sent
                // from inside the first callback and names only me.
                CoreManager2.getInstance().getVoipModule().invite(0, result.RoomKey, 2, Collections.singletonList(me),
                        new MobileInviteCallback<VoipInviteResp>(null) {
                            @Override
                            public void onResult(int errorCode, VoipInviteResp invited) {
                                room.set(invited.RoomKey);
                            }
                        });
            }
        });
        assertTrue(waitLong(() -> room.get() != null));
        ChatPeople.logIn("5554001");
        // The message service that the log-in starts: it takes the calls that ring.
        org.robolectric.android.controller.ServiceController<MsgService> service =
                Robolectric.buildService(MsgService.class).create().startCommand(0, 1);
        AtomicReference<Intent> ring = new AtomicReference<>();
        // Each poll drains the application's queue of started activities and keeps the
        // VideoActivity intent; any other activity started in the meantime is dropped.
        assertTrue("Bob's call rings", waitLong(() -> {
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (VideoActivity.class.getName().equals(next.getComponent().getClassName())) {
                    ring.set(next);
                }
            }
            return ring.get() != null;
        }));
        // The ringing intent is launched as a real screen. The assert message reads chat type 22
        // as a voice call.
        Activity ringing = TestHost.launch(VideoActivity.class, ring.get());
        assertEquals("as a voice call", 22, ((VideoActivity) ringing).chatType);
        // The right-hand one of two buttons answers. After that the three-button bar shows and the
        // chat type becomes 23.
        press(ringing, R.id.cvb_video_bottom_two_right);
        assertTrue("answered, the call goes on", waitLong(() ->
                ringing.findViewById(R.id.rl_video_bottom_three_btn).getVisibility() == View.VISIBLE));
        assertEquals(23, ((VideoActivity) ringing).chatType);
        // The middle one of the three buttons hangs up.
        press(ringing, R.id.cvb_video_bottom_three_middle);
        assertTrue("hanging up ends it", waitLong(() -> ringing.isFinishing() && VideoActivity.current == null));
        // The service built above is destroyed at the end of the test.
        service.destroy();
    }

    /** A group call's member grid: a fourth member joins, and the row used again takes the smaller avatar. */
    @Test
    public void memberRowUsedAgainFollowsTheMemberCount() {
        VideoStatusAdapter members = new VideoStatusAdapter(RuntimeEnvironment.getApplication());
        // The type is set before any data or views, for the group call grid this test covers.
        members.chatType = 12;
        ArrayList<ChatVideoStatusBean> others = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            ChatVideoStatusBean member = new ChatVideoStatusBean();
            member.userName = "member" + i;
            member.sex = 1;
            others.add(member);
        }
        // With three members, the row made for position 0 gets an avatar 84 dp wide.
        members.setData(others.subList(0, 3));
        View row = members.getView(0, null, null);
        assertEquals(DisplayUtil.dpToPx(84.0f), row.findViewById(R.id.iv_avatar).getLayoutParams().width);
        members.setData(others);
        // The same row is passed back as convertView, so the adapter reuses it. With four members
        // the avatar must shrink to 46 dp, so the width has to be set on every bind and not only
        // when the row is made.
        members.getView(0, row, null);
        assertEquals(DisplayUtil.dpToPx(46.0f), row.findViewById(R.id.iv_avatar).getLayoutParams().width);
    }
}
