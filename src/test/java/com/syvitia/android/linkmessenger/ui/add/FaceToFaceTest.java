package com.syvitia.android.linkmessenger.ui.add;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.TestHost;
import com.syvitia.android.linkmessenger.ui.contacts.People;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.model.RequestFriend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FaceToFaceTest {

    @Test
    public void searchThereAndAddWhomYouMeet() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String bob = People.signUp("5551451");
        People.logOut();
        String me = People.signUp("5551450");
        People.here(55.7539, 37.6208);

        Activity main = TestHost.startApp();
        TestHost.tap(main, R.id.rb_contact);
        TestHost.tap(main, R.id.title_bar_right_btn);
        Activity add = TestHost.follow(main);
        int toasts = ShadowToast.shownToastCount();
        TestHost.tap(add, R.id.add_f2ffriend_layout);
        Activity faceToFace = TestHost.follow(add);
        assertTrue(faceToFace instanceof AddFtoFFriendActivity);
        assertTrue("the search at this place is answered",
                TestHost.waitFor(() -> ShadowToast.shownToastCount() > toasts
                        || ((TextView) faceToFace.findViewById(R.id.tv_ftof_tips)).getText().toString()
                        .equals(faceToFace.getString(R.string.add_ftof_txt_found))));

        // Bob, met there, shows on a card that sends the request.
        ShowFtoFFriendActivity.start(faceToFace, bob, "Bob", null, 0, -1, 1, 1);
        Intent open = shadowOf(faceToFace).getNextStartedActivityForResult().intent;
        Activity card = TestHost.launch(ShowFtoFFriendActivity.class, open);
        TestHost.tap(card, R.id.add_friend);
        TestHost.waitFor(card::isFinishing);
        System.out.println("DBG toast=" + ShadowToast.getTextOfLatestToast() + " finishing=" + card.isFinishing() + " dlg=" + org.robolectric.shadows.ShadowDialog.getLatestDialog());
        assertTrue(TestHost.waitFor(card::isFinishing));
        assertEquals(2, shadowOf(card).getResultIntent().getIntExtra("show_ftof_state", -1));

        People.logIn("5551451");
        assertTrue("Bob gets the request", TestHost.waitFor(
                () -> CoreManager2.getInstance().getFriendRequestModule().getRequestFriendByUser(me) != null));
        RequestFriend request = CoreManager2.getInstance().getFriendRequestModule().getRequestFriendByUser(me);
        assertEquals(113, request.getScene().intValue());
    }
}
