/*
 * Walks the add-friend screens of the contact tab under Robolectric to check two features that
 * match users by where the device stands. fromAddScreen goes from the app's start through the
 * contact tab and its add screen to one row's screen, with People.here setting the place first;
 * faceToFace and groupRoom build on it. The tests switch accounts through People.signUp, logOut
 * and logIn, so each step acts as the account signed in last. What one account leaves on the
 * server (a search, a waiting room, a group) is what the next account finds.
 */
package com.syvitia.android.linkmessenger.ui.add;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.TestHost;
import com.syvitia.android.linkmessenger.ui.chat.ChatActivity;
import com.syvitia.android.linkmessenger.ui.chat.group.CreateFToFDiscussionGroupActivity;
import com.syvitia.android.linkmessenger.ui.contacts.People;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.api.model.FaceToFaceUserItem;
import com.syvitia.im.core.api.model.response.FaceToFaceFriendResponse;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.RequestFriend;
import com.syvitia.im.core.module.contact.ContactModule;
import com.syvitia.im.core.storage.contact.FriendActionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FaceToFaceTest {

    /** From the contact tab's add screen to the screen of the row, the device standing at the place. */
    private static Activity fromAddScreen(int row, double latitude, double longitude) throws Exception {
        // The place is set before the app starts, so it is already in effect when the row's screen
        // opens; each follow takes the screen the tap before it started, so the taps must keep
        // this order.
        People.here(latitude, longitude);
        Activity main = TestHost.startApp();
        TestHost.tap(main, R.id.rb_contact);
        TestHost.tap(main, R.id.title_bar_right_btn);
        Activity add = TestHost.follow(main);
        TestHost.tap(add, row);
        return TestHost.follow(add);
    }

    /** The face-to-face screen, the device standing in Moscow. */
    private static AddFtoFFriendActivity faceToFace() throws Exception {
        return (AddFtoFFriendActivity) fromAddScreen(R.id.add_f2ffriend_layout, 55.7539, 37.6208);
    }

    @Test
    public void searchThereAndAddWhomYouMeet() throws Exception {
        // Bob signs up and searches here first, so the server has him at the place before the
        // second account looks.
        String bob = People.signUp("5551451");
        // A one-element array lets the anonymous listener write the flag that the lambda below
        // reads; the same array is also the key the listener is put under and removed by.
        boolean[] answered = {false};
        ContactModule contacts = CoreManager2.getInstance().getContactModule();
        contacts.put(answered, new FriendActionListener() {
            @Override
            public void onFaceToFaceFriend(int errCode, String desc, FaceToFaceFriendResponse response) {
                // Only a zero error code counts as answered, so a failed search leaves the flag
                // false and the wait below fails.
                answered[0] = errCode == 0;
            }
        });
        faceToFace();
        assertTrue("Bob's search here is answered", TestHost.waitFor(() -> answered[0]));
        // Removed before the account switch, so the listener is not called for the next account's
        // search.
        contacts.remove(answered);
        People.logOut();
        String me = People.signUp("5551450");

        // The second account opens the same place; the list must hold exactly one user, and that
        // user must be Bob.
        AddFtoFFriendActivity screen = faceToFace();
        ListView users = (ListView) screen.findViewById(R.id.lv_ftof_users);
        assertTrue("Bob, who searched here a moment ago, is found", TestHost.waitFor(() -> users.getCount() == 1
                && bob.equals(((FaceToFaceUserItem) users.getItemAtPosition(0)).UserName)));
        // Clicking the row starts the friend card for a result; Robolectric does not start it, so
        // the intent is read from the shadow and launch builds the card from it.
        users.performItemClick(users.getAdapter().getView(0, null, users), 0, 0);
        Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity card = TestHost.launch(ShowFtoFFriendActivity.class, open);
        TestHost.tap(card, R.id.add_friend);
        assertTrue(TestHost.waitFor(card::isFinishing));
        // The card finishes with a show_ftof_state extra of 2; the default of -1 makes a missing
        // extra fail the check.
        assertEquals(2, shadowOf(card).getResultIntent().getIntExtra("show_ftof_state", -1));

        // Back as Bob, the wait lasts until the request from me arrives; its scene is then checked
        // to be 113.
        People.logIn("5551451");
        assertTrue("Bob gets the request", TestHost.waitFor(
                () -> CoreManager2.getInstance().getFriendRequestModule().getRequestFriendByUser(me) != null));
        RequestFriend request = CoreManager2.getInstance().getFriendRequestModule().getRequestFriendByUser(me);
        assertEquals(113, request.getScene().intValue());
    }

    /** Contacts → add → face-to-face group, standing in Berlin, and 4711 typed: the user names waiting in its room. */
    private static CreateFToFDiscussionGroupActivity groupRoom(List<String> members) throws Exception {
        // Berlin is set before the app starts and again once the screen is open, so the screen
        // gets a further location update while it is shown.
        CreateFToFDiscussionGroupActivity screen =
                (CreateFToFDiscussionGroupActivity) fromAddScreen(R.id.add_f2fgorup_layout, 52.5163, 13.3777);
        // the device gets its next fix
        People.here(52.5163, 13.3777);
        // The keys type the digits 4, 7, 1, 1; the test expects accounts that type the same digits
        // at the same place to share one room.
        for (int key : new int[]{R.id.num_4, R.id.num_7, R.id.num_1, R.id.num_1}) {
            TestHost.tap(screen, key);
        }
        // chatRoomId stays 0 until the server answers with a room.
        assertTrue("the room answers", TestHost.waitFor(() -> screen.chatRoomId != 0));
        GridView grid = (GridView) screen.findViewById(R.id.grd_members);
        // The loop stops before the last cell, so that cell is never taken as a member: a grid of
        // 3 cells yields 2 names.
        for (int i = 0; i < grid.getCount() - 1; i++) {
            members.add(((Friend) grid.getItemAtPosition(i)).getUserName());
        }
        return screen;
    }

    /** Taps create; the group's chat opens and the group is the user's. */
    private static void create(CreateFToFDiscussionGroupActivity screen) throws Exception {
        // The group's user name is built before the tap, from the room id and the @group suffix; a
        // room of 42 gives 42@group.
        String group = screen.chatRoomId + "@group";
        TestHost.tap(screen, R.id.create_btn);
        assertTrue("the group is made", TestHost.waitFor(screen::isFinishing));
        // follow returns the screen the finishing room started, which must be the chat.
        assertTrue("its chat opens", TestHost.follow(screen) instanceof ChatActivity);
        assertTrue(TestHost.waitFor(() -> ImCoreProvider.getInstance().getGroupModule().getGroupByUserName(group) != null));
    }

    @Test
    public void groupOfThoseWhoTypeTheSameNumberHere() throws Exception {
        String ann = People.signUp("5551452");
        List<String> members = new ArrayList<>();
        CreateFToFDiscussionGroupActivity left = groupRoom(members);
        // Ann's first visit finds only herself; after she backs out and logs out, Bob's visit for
        // the same number must find only him.
        assertEquals(Arrays.asList(ann), members);
        TestHost.tap(left, R.id.rl_title_bar_back);
        People.logOut();
        String bob = People.signUp("5551453");
        members.clear();
        groupRoom(members);
        assertEquals("Ann left the room with the screen", Arrays.asList(bob), members);

        // Bob's phone stays on the screen while Ann types the number on hers.
        People.logIn("5551452");
        members.clear();
        // Ann opens the room again and must see Bob first and herself second, the order the assert
        // compares.
        CreateFToFDiscussionGroupActivity annScreen = groupRoom(members);
        assertEquals("Ann finds Bob waiting", Arrays.asList(bob, ann), members);
        // Taken before create, so Bob can look the group up after the accounts switch.
        String group = annScreen.chatRoomId + "@group";
        create(annScreen);

        People.logIn("5551453");
        // The group must reach Bob's account before he opens the room; he then sees both names and
        // his create must succeed too.
        assertTrue("the group reaches Bob",
                TestHost.waitFor(() -> ImCoreProvider.getInstance().getGroupModule().getGroupByUserName(group) != null));
        members.clear();
        CreateFToFDiscussionGroupActivity bobScreen = groupRoom(members);
        assertEquals("Bob sees Ann, who joined", Arrays.asList(bob, ann), members);
        create(bobScreen);
    }
}
