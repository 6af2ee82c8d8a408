/*
 * Walks the friend flows through the real screens against the in-process IM server, with People
 * making and switching accounts. The first test finds a second account by its number, sends a
 * request with a note and reads it as that account. The second has one account ask another through
 * the core and accepts the request from the suggestions list. The third searches an unused number
 * and expects the not-found dialog. Screens opened for a result are taken from the shadow and
 * launched through TestHost.
 */
package com.syvitia.android.linkmessenger.ui.add;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.TestHost;
import com.syvitia.android.linkmessenger.model.NewFriendBean;
import com.syvitia.android.linkmessenger.ui.contacts.FriendSuggestionsActivity;
import com.syvitia.android.linkmessenger.ui.contacts.People;
import com.syvitia.android.linkmessenger.ui.main.MainActivity;
import com.syvitia.android.linkmessenger.ui.profile.ProfileFriendActivity;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.model.RequestFriend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddFriendTest {

    private static RequestFriend requestFrom(String userName) {
        // Reads the request from that user stored for the logged-in account; it is null until the
        // request arrives, which is why callers poll it.
        return CoreManager2.getInstance().getFriendRequestModule().getRequestFriendByUser(userName);
    }

    @Test
    public void searchAnAccountAndSendARequestWithAMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        People.signUp("5551411");
        // The bound number is read while that account is logged in, before logOut, because the
        // search needs it later.
        String number = CoreManager2.getInstance().getAccountInfo().getBindMobile();
        People.logOut();
        String me = People.signUp("5551410");
        MainActivity main = (MainActivity) TestHost.startApp();
        TestHost.tap(main, R.id.rb_contact);
        TestHost.tap(main, R.id.title_bar_right_btn);
        Activity add = TestHost.follow(main);
        assertTrue(add instanceof AddContactActivity);
        TestHost.tap(add, R.id.search_friend_layout);
        Activity search = TestHost.follow(add);
        TestHost.type(search, R.id.et_search_txt, number);
        TestHost.tap(search, R.id.rl_prompt);
        // Only peeked, not taken, so follow still finds and launches the profile screen.
        assertTrue("the account is found", TestHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        Activity profile = TestHost.follow(search);
        assertTrue(profile instanceof ProfileFriendActivity);
        // The action label is polled until it reads the add-friend text, since it is set after the
        // profile has its data.
        assertTrue(TestHost.waitFor(() -> ((TextView) profile.findViewById(R.id.tv_profile_action)).getText()
                .toString().equals(profile.getString(R.string.add_btn_addfriendone))));

        TestHost.tap(profile, R.id.btn_profile_action);
        // The recorded for-result intent is launched through TestHost, so the verify screen joins
        // its back stack.
        Intent ask = shadowOf(profile).getNextStartedActivityForResult().intent;
        Activity verify = TestHost.launch(AddFriendVerifyActivity.class, ask);
        TestHost.type(verify, R.id.et_input, "Ann from the hiking club");
        TestHost.tap(verify, R.id.title_bar_right_btn);
        // Waiting on isFinishing covers the round trip to the server; RESULT_OK then marks the
        // request as sent.
        assertTrue("the request is sent", TestHost.waitFor(verify::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());

        // Switching to the other account lets it receive the pending request, checked by sender
        // name and the typed note.
        People.logIn("5551411");
        assertTrue("the other account gets it with the message",
                TestHost.waitFor(() -> requestFrom(me) != null));
        assertEquals("Ann from the hiking club", requestFrom(me).getContent());
    }

    @Test
    public void acceptARequest() throws Exception {
        String me = People.signUp("5551413");
        People.logOut();
        String asker = People.signUp("5551412");
        // The request goes straight through the core module, so only the accepting side runs
        // through the screens.
        CoreManager2.getInstance().getFriendRequestModule().verifyUsersWithOpcode(new String[]{me}, "hello",
                new int[]{3}, null);
        MainActivity main = People.logIn("5551413");
        assertTrue(TestHost.waitFor(() -> requestFrom(asker) != null));

        TestHost.tap(main, R.id.rb_contact);
        TestHost.tap(main, R.id.rl_new_friend_contact);
        Activity suggestions = TestHost.follow(main);
        assertTrue(suggestions instanceof FriendSuggestionsActivity);
        ExpandableListView list = (ExpandableListView) suggestions.findViewById(R.id.lv_content);
        // The list fills after loading, so the child count of group 0 is polled until it holds the
        // one request.
        assertTrue(TestHost.waitFor(() -> list.getExpandableListAdapter().getChildrenCount(0) == 1));
        assertEquals(asker, ((NewFriendBean) list.getExpandableListAdapter().getChild(0, 0)).userName);
        // A child row is built through the adapter and clicked directly, as a tap on that list
        // item would be.
        list.getExpandableListAdapter().getChildView(0, 0, false, null, list).performClick();
        Intent open = shadowOf(suggestions).getNextStartedActivityForResult().intent;
        Activity accept = TestHost.launch(AddFriendAcceptActivity.class, open);
        assertEquals("hello", ((TextView) accept.findViewById(R.id.tv_content)).getText().toString());

        TestHost.tap(accept, R.id.btn_accept);
        // Acceptance is checked on both sides: the contact module has the friend, and the screen
        // finishes with RESULT_OK.
        assertTrue("the asker becomes a friend",
                TestHost.waitFor(() -> CoreManager2.getInstance().getContactModule().hasFriend(asker)));
        assertTrue(TestHost.waitFor(accept::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(accept).getResultCode());
    }

    @Test
    public void anUnknownNumberIsNotFound() throws Exception {
        People.signUp("5551414");
        MainActivity main = (MainActivity) TestHost.startApp();
        TestHost.tap(main, R.id.rb_contact);
        TestHost.tap(main, R.id.title_bar_right_btn);
        Activity add = TestHost.follow(main);
        TestHost.tap(add, R.id.search_friend_layout);
        Activity search = TestHost.follow(add);
        TestHost.type(search, R.id.et_search_txt, "5558881");
        TestHost.tap(search, R.id.rl_prompt);
        assertTrue("the app says it found no one", TestHost.waitFor(() -> {
            Dialog shown = ShadowDialog.getLatestDialog();
            // The latest dialog counts only while it is showing, and its message must equal the
            // not-found string formatted with the number.
            TextView text = shown == null || !shown.isShowing() ? null : (TextView) shown.findViewById(R.id.dialog_txtmsg);
            return text != null && text.getText().toString().equals(search.getString(R.string.add_txt_search_null, "5558881"));
        }));
        // getTextOfLatestToast returns null only when no toast was shown in this test.
        assertNull("and shows no text of the server", ShadowToast.getTextOfLatestToast());
    }
}

