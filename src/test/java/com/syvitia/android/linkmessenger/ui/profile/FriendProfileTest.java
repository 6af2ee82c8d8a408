/*
 * Robolectric tests for a friend's profile screen, each starting from a fresh pair of friends made
 * with People.befriend. A test opens the profile, acts through its menu (rows picked by icon) or
 * its buttons, and polls the contact module's stored state with waitFor. Several reopen the
 * profile through ProfileNavigator to see what a new screen shows; others check that the already
 * open screen updates its name, star and action text. The covered actions are the remark, the
 * special-friend flag, reporting, blocking, unblocking and deleting. friend() reloads the contact
 * module's friend cache before each database read.
 */
package com.syvitia.android.linkmessenger.ui.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.TestHost;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.contacts.People;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.module.contact.FriendFlags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendProfileTest {

    /**
     * Reloads the cache before each load, so every call inside a waitFor poll reads afresh. A null
     * result is taken to mean the user is no longer a friend.
     */
    private static Friend friend(String userName) {
        CoreManager2.getInstance().getContactModule().reloadFriendCache();
        return CoreManager2.getInstance().getContactModule().loadFriendFromDb(userName);
    }

    /** The friend's profile opened again, as the contact list opens it. */
    private static Activity reopen(String userName) throws Exception {
        // Starts the app's main screen, asks the navigator to open the profile with request code
        // 103, and returns the activity main then started.
        Activity main = TestHost.startApp();
        ProfileNavigator.openProfile(main, userName, null, 103);
        return TestHost.follow(main);
    }

    @Test
    public void remarkAndSpecialFriend() throws Exception {
        String bob = People.befriend("5551471", "5551472");
        Activity profile = People.profileOf(bob);

        TestHost.tap(profile, R.id.layout_edit_name);
        People.input("Bobby");
        // The remark is polled from the database rather than read once.
        assertTrue("the remark is kept", TestHost.waitFor(() -> "Bobby".equals(friend(bob).getRemark())));

        TestHost.tap(profile, R.id.title_bar_right_btn);
        People.menu(R.drawable.ic_profile_special_selector);
        assertTrue("Bob is a special friend", TestHost.waitFor(() -> FriendFlags.isSpecialFriend(friend(bob))));

        // A newly opened profile must show the remark in its name and make the special star
        // visible.
        Activity again = reopen(bob);
        assertTrue(TestHost.waitFor(() -> ((TextView) again.findViewById(R.id.tv_friend_name)).getText().toString().contains("Bobby")));
        assertEquals(View.VISIBLE, again.findViewById(R.id.iv_friend_special).getVisibility());
    }

    /** Deletes the friend from the profile's menu, and confirms. */
    private static void delete(Activity profile) throws Exception {
        TestHost.tap(profile, R.id.title_bar_right_btn);
        People.menu(R.drawable.ic_profile_delete_selector);
        // Takes the latest dialog as the confirmation. Both buttons are checked, and only the one
        // whose text equals the OK string is clicked, whichever id carries it.
        Dialog sure = ShadowDialog.getLatestDialog();
        for (int button : new int[]{R.id.dialog_btn_ok, R.id.dialog_btn_cancel}) {
            TextView view = (TextView) sure.findViewById(button);
            if (view.getText().toString().equals(profile.getString(R.string.btn_ok))) {
                view.performClick();
            }
        }
    }

    @Test
    public void reportBlockAndDelete() throws Exception {
        String bob = People.befriend("5551473", "5551474");
        Activity profile = People.profileOf(bob);

        TestHost.tap(profile, R.id.title_bar_right_btn);
        People.menu(R.drawable.ic_profile_report_selector);
        // The report screen is launched by hand from the intent the profile started for result.
        // Its result is fed back later with receiveResult.
        Intent ask = shadowOf(profile).getNextStartedActivityForResult().intent;
        Activity report = TestHost.launch(ReportActivity.class, ask);
        ListView reasons = (ListView) report.findViewById(R.id.listview);
        // Picks the reason at position 1 and confirms with the title button, which must set
        // RESULT_OK.
        reasons.performItemClick(reasons.getAdapter().getView(1, null, reasons), 1, 1);
        TestHost.tap(report, R.id.title_bar_right_btn);
        assertEquals(Activity.RESULT_OK, shadowOf(report).getResultCode());
        shadowOf(profile).receiveResult(ask, Activity.RESULT_OK, shadowOf(report).getResultIntent());
        // The report counts as taken once the latest toast shows the success string.
        assertTrue("the report is taken", TestHost.waitFor(() -> profile.getString(R.string.profile_msg_report_succ)
                .equals(ShadowToast.getTextOfLatestToast())));

        TestHost.tap(profile, R.id.title_bar_right_btn);
        People.menu(R.drawable.ic_profile_blacklist_selector);
        // A blocked friend is in the flagged set and no longer among the friends.
        assertTrue("Bob is blocked", TestHost.waitFor(() -> CoreManager2.getInstance().getContactModule().hasFlaggedFriend(bob)));
        assertFalse("and left out of the contacts", CoreManager2.getInstance().getContactModule().hasFriend(bob));

        Activity blocked = reopen(bob);
        TextView action = (TextView) blocked.findViewById(R.id.tv_profile_action);
        // A reopened blocked profile offers to unblock, and tapping that must bring a friend
        // record back.
        assertTrue(TestHost.waitFor(() -> action.getText().toString().equals(blocked.getString(R.string.me_profile_btn_unblacklist))));
        TestHost.tap(blocked, R.id.btn_profile_action);
        assertTrue("unblocked", TestHost.waitFor(() -> friend(bob) != null));

        Activity friendAgain = reopen(bob);
        delete(friendAgain);
        // After deletion the user must be neither a stored friend nor flagged.
        assertTrue("Bob is deleted", TestHost.waitFor(() -> friend(bob) == null
                && !CoreManager2.getInstance().getContactModule().hasFlaggedFriend(bob)));
    }

    @Test
    public void aRemarkShowsOnTheOpenProfile() throws Exception {
        String bob = People.befriend("5551475", "5551476");
        Activity profile = People.profileOf(bob);
        TextView name = (TextView) profile.findViewById(R.id.tv_friend_name);
        TextView nickName = (TextView) profile.findViewById(R.id.tv_remarkname);

        TestHost.tap(profile, R.id.layout_edit_name);
        People.input("Bobby");
        assertTrue("the remark is the name shown", TestHost.waitFor(() -> name.getText().toString().contains("Bobby")));
        // Once a remark replaces the shown name, the nick name "Ann" is expected on the line under
        // it, made visible.
        assertEquals("and the nick name is under it", "Ann", nickName.getText().toString());
        assertEquals(View.VISIBLE, nickName.getVisibility());
    }

    @Test
    public void blockUnblockThenDeleteClosesTheProfile() throws Exception {
        String bob = People.befriend("5551477", "5551478");
        Activity profile = People.profileOf(bob);
        TestHost.tap(profile, R.id.title_bar_right_btn);
        People.menu(R.drawable.ic_profile_blacklist_selector);
        // Blocking counts as finished only once the user is flagged and the latest dialog, if any,
        // is no longer showing.
        assertTrue(TestHost.waitFor(() -> CoreManager2.getInstance().getContactModule().hasFlaggedFriend(bob)
                && !(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing())));

        Activity blocked = reopen(bob);
        TextView action = (TextView) blocked.findViewById(R.id.tv_profile_action);
        assertTrue(TestHost.waitFor(() -> action.getText().toString().equals(blocked.getString(R.string.me_profile_btn_unblacklist))));
        TestHost.tap(blocked, R.id.btn_profile_action);
        // Unblocking must both restore the friend and switch the action text to the chat string.
        assertTrue(TestHost.waitFor(() -> friend(bob) != null && action.getText().toString()
                .equals(blocked.getString(R.string.friend_profile_txt_chat))));
        // Not a single toast may have been shown on the way.
        assertEquals("no error on the way", 0, ShadowToast.shownToastCount());

        Activity friendAgain = reopen(bob);
        delete(friendAgain);
        // Deleting from an open profile must finish that screen and show the deleted toast.
        assertTrue("the profile closes", TestHost.waitFor(friendAgain::isFinishing));
        assertEquals(friendAgain.getString(R.string.me_profile_tips_deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void specialFriendAndBlockShowOnTheOpenProfile() throws Exception {
        String bob = People.befriend("5551479", "5551480");
        Activity profile = People.profileOf(bob);
        View special = profile.findViewById(R.id.iv_friend_special);
        // For a plain friend the star starts INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, special.getVisibility());

        TestHost.tap(profile, R.id.title_bar_right_btn);
        People.menu(R.drawable.ic_profile_special_selector);
        // Also waits for the wait dialog to close, so the star is checked only after the request
        // has ended.
        assertTrue("the wait ends with the star shown", TestHost.waitFor(() -> !((BaseActivity) profile).isWaitDialogShowing()
                && special.getVisibility() == View.VISIBLE));
        assertTrue(FriendFlags.isSpecialFriend(friend(bob)));

        TestHost.tap(profile, R.id.title_bar_right_btn);
        People.menu(R.drawable.ic_profile_blacklist_selector);
        TextView action = (TextView) profile.findViewById(R.id.tv_profile_action);
        // The same open screen must switch its action to unblock without being reopened.
        assertTrue("the open profile offers to unblock", TestHost.waitFor(() -> !((BaseActivity) profile).isWaitDialogShowing()
                && action.getText().toString().equals(profile.getString(R.string.me_profile_btn_unblacklist))));
        assertEquals("no error on the way", 0, ShadowToast.shownToastCount());
    }
}
