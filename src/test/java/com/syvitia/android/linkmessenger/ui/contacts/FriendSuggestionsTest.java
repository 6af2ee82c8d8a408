/*
 * Checks the new-friends screen: a friend request and a hello are sent to one account from two
 * others, and that account then sees them in separate groups and accepts both. Accounts are
 * swapped with People's sign-up, log-out and log-in. The FriendRequestManager instance is fetched
 * once and reused across those swaps. The checks go through the screen's ExpandableListAdapter and
 * the contact module.
 */
package com.syvitia.android.linkmessenger.ui.contacts;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.TestHost;
import com.syvitia.android.linkmessenger.model.NewFriendBean;
import com.syvitia.android.linkmessenger.ui.main.MainActivity;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.module.contact.FriendRequestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FriendSuggestionsTest {

    private static View row(ExpandableListView list, int group, int child) {
        // A null convertView makes the adapter build a fresh row, so clicks on it work only if
        // getChildView itself wires the accept button.
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    /** A friend request (group 0) and a hello from people nearby (group 1, scene 101), both answered. */
    @Test
    public void requestsAndHellosAreListedAndAnswered() throws Exception {
        String me = People.signUp("5551421");
        People.logOut();
        String asker = People.signUp("5551422");
        FriendRequestManager requests = CoreManager2.getInstance().getFriendRequestManager();
        // Sent while the asker is logged in, so the request comes from the asker to me with scene
        // 3 and that greeting text.
        requests.verifyUsers(2, new String[]{me}, new String[]{""}, new int[]{3}, "Ann from work", null);
        People.logOut();
        String greeter = People.signUp("5551423");
        requests.verifyUsers(2, new String[]{me}, new String[]{""}, new int[]{101}, "Hi neighbour", null);

        MainActivity main = People.logIn("5551421");
        // The result is not asserted here; the wait on the adapter below is what fails the test if
        // the entries never arrive.
        TestHost.waitFor(() -> requests.getRequestFriendByUser(asker) != null && requests.getSayHello(greeter) != null);
        TestHost.tap(main, R.id.rb_contact);
        TestHost.tap(main, R.id.rl_new_friend_contact);
        Activity screen = TestHost.follow(main);
        assertTrue(screen instanceof FriendSuggestionsActivity);
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.lv_content);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Group 0 holds requests and group 1 holds hellos, one each, and the screen may fill them
        // after it opens, so the counts are polled.
        assertTrue(TestHost.waitFor(() -> adapter.getChildrenCount(0) == 1 && adapter.getChildrenCount(1) == 1));
        assertEquals(asker, ((NewFriendBean) adapter.getChild(0, 0)).userName);
        assertEquals("Ann from work", ((NewFriendBean) adapter.getChild(0, 0)).signatureTxt);
        assertEquals(greeter, ((NewFriendBean) adapter.getChild(1, 0)).userName);
        assertEquals("Hi neighbour", ((NewFriendBean) adapter.getChild(1, 0)).signatureTxt);
        // The empty-state view is hidden while either group has rows.
        assertEquals(View.GONE, screen.findViewById(R.id.rl_empty).getVisibility());

        row(list, 0, 0).findViewById(R.id.iv_accept).performClick();
        // An accepted request (opcode 3) leaves the list when it is loaded again.
        assertTrue("the request is accepted", TestHost.waitFor(() -> requests.getRequestFriendByUser(asker).getOpcode() == 3
                && adapter.getChildrenCount(0) == 0));

        // Group 1 keeps index 1 after group 0 empties, so the hello is still at (1, 0).
        row(list, 1, 0).findViewById(R.id.iv_accept).performClick();
        assertTrue("both become friends", TestHost.waitFor(() -> CoreManager2.getInstance().getContactModule().hasFriend(asker)
                && CoreManager2.getInstance().getContactModule().hasFriend(greeter)));
    }
}
