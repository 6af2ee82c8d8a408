package com.syvitia.android.linkmessenger.ui.chat.video;

import android.app.Activity;
import android.view.View;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.TestHost;
import com.syvitia.android.linkmessenger.ui.contacts.People;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Voice and video calls placed from a friend's profile, on the call engine's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CallTest {

    @Test
    public void placeAndCancelVoiceAndVideoCalls() throws Exception {
        String bob = com.syvitia.android.linkmessenger.ui.chat.ChatPeople.befriend("5554001", "5554002")[0];
        Activity profile = com.syvitia.android.linkmessenger.ui.chat.ChatPeople.profileOf(bob);

        TestHost.tap(profile, R.id.rl_voicecall);
        Activity call = TestHost.follow(profile);
        assertTrue("the call screen opens", call instanceof VideoActivity);
        assertEquals("as a voice call", View.VISIBLE, call.findViewById(R.id.rl_voice_chat).getVisibility());
        assertEquals(bob, VideoActivity.current.userNameList);
        call.findViewById(R.id.cvb_video_bottom_single).performClick();
        assertTrue("cancelling ends it", TestHost.waitFor(() -> call.isFinishing() && VideoActivity.current == null));

        TestHost.tap(profile, R.id.rl_videocall);
        Activity video = TestHost.follow(profile);
        assertTrue(video instanceof VideoActivity);
        assertEquals("as a video call", View.VISIBLE, video.findViewById(R.id.rl_video_chat).getVisibility());
        video.findViewById(R.id.cvb_video_bottom_single).performClick();
        assertTrue(TestHost.waitFor(() -> video.isFinishing()));
    }
}
