package com.syvitia.android.linkmessenger.ui.add;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.TestHost;
import com.syvitia.android.linkmessenger.ui.contacts.People;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.api.model.FaceToFaceUserItem;
import com.syvitia.im.core.api.model.response.FaceToFaceFriendResponse;
import com.syvitia.im.core.dao.model.RequestFriend;
import com.syvitia.im.core.module.contact.ContactModule;
import com.syvitia.im.core.storage.contact.FriendActionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FaceToFaceTest {

    /** From the contact tab's add screen to the face-to-face screen, the device standing in Moscow. */
    private static AddFtoFFriendActivity faceToFace() throws Exception {
        People.here(55.7539, 37.6208);
        Activity main = TestHost.startApp();
        TestHost.tap(main, R.id.rb_contact);
        TestHost.tap(main, R.id.title_bar_right_btn);
        Activity add = TestHost.follow(main);
        TestHost.tap(add, R.id.add_f2ffriend_layout);
        return (AddFtoFFriendActivity) TestHost.follow(add);
    }

    @Test
    public void searchThereAndAddWhomYouMeet() throws Exception {
        String bob = People.signUp("5551451");
        boolean[] answered = {false};
        ContactModule contacts = CoreManager2.getInstance().getContactModule();
        contacts.put(answered, new FriendActionListener() {
            @Override
            public void onFaceToFaceFriend(int errCode, String desc, FaceToFaceFriendResponse response) {
                answered[0] = errCode == 0;
            }
        });
        faceToFace();
        assertTrue("Bob's search here is answered", TestHost.waitFor(() -> answered[0]));
        contacts.remove(answered);
        People.logOut();
        String me = People.signUp("5551450");

        AddFtoFFriendActivity screen = faceToFace();
        ListView users = (ListView) screen.findViewById(R.id.lv_ftof_users);
        assertTrue("Bob, who searched here a moment ago, is found", TestHost.waitFor(() -> users.getCount() == 1
                && bob.equals(((FaceToFaceUserItem) users.getItemAtPosition(0)).UserName)));
        users.performItemClick(users.getAdapter().getView(0, null, users), 0, 0);
        Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity card = TestHost.launch(ShowFtoFFriendActivity.class, open);
        TestHost.tap(card, R.id.add_friend);
        assertTrue(TestHost.waitFor(card::isFinishing));
        assertEquals(2, shadowOf(card).getResultIntent().getIntExtra("show_ftof_state", -1));

        People.logIn("5551451");
        assertTrue("Bob gets the request", TestHost.waitFor(
                () -> CoreManager2.getInstance().getFriendRequestModule().getRequestFriendByUser(me) != null));
        RequestFriend request = CoreManager2.getInstance().getFriendRequestModule().getRequestFriendByUser(me);
        assertEquals(113, request.getScene().intValue());
    }
}
