/*
 * Drives the moment menu's invite page under Robolectric. Each test signs up a user and posts a
 * moment when it needs one, then starts the app and walks the screens. It taps views and follows
 * the activity each tap starts. openInvite is the shared path from the timeline row's menu to the
 * invite page. From there the tests branch to the contact picker and the Facebook share; a third
 * test starts from the empty timeline and goes to the VK import. Each test checks what the screen
 * does after the step, not what the server stores.
 */
package com.syvitia.android.linkmessenger.ui.moment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.TestHost;
import com.syvitia.android.linkmessenger.ui.contacts.People;
import com.syvitia.android.linkmessenger.ui.main.MainActivity;
import com.syvitia.im.core.CoreManager2;
import com.vk.sdk.VKServiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InviteAndShareTest {

    /** Opens "invite friends to comment" from the menu of my moment on the timeline. */
    private static InviteFriendCommentActivity openInvite(MainActivity main, String text) throws Exception {
        TimeLineFragment timeline = Moments.openTimeline(main, text);
        // The row view is built from the adapter at the moment's adapter index; Moments.indexOf
        // counts adapter rows only, so no header offset is added here.
        View item = timeline.adapter.getView(Moments.indexOf(timeline, text), null, timeline.listView);
        // a timeline load that ends meanwhile closes the menu, as on a device: it is then tapped again
        assertTrue("the moment menu opens", TestHost.waitFor(() -> {
            // A poll that finds the menu closed taps the row's menu icon again and reports false.
            // The wait therefore ends only on a poll that sees the menu open, however many loads
            // closed it in between.
            if (timeline.menuView.isShowing()) {
                return true;
            }
            item.findViewById(R.id.menu_img).performClick();
            return false;
        }));
        timeline.menuView.findViewById(R.id.invite_layout).performClick();
        Activity shown = TestHost.follow(main);
        // The invite tap must have started the invite page; the cast on the return rests on this
        // check.
        assertTrue(shown instanceof InviteFriendCommentActivity);
        return (InviteFriendCommentActivity) shown;
    }

    @Test
    public void friendsAreInvitedToCommentFromTheMomentMenu() throws Exception {
        People.signUp("5552401");
        Moments.post("Please comment");
        MainActivity main = (MainActivity) TestHost.startApp();
        InviteFriendCommentActivity invite = openInvite(main, "Please comment");

        // The contact entry leads to the friend picker. The test passes once that page has bound
        // an adapter to its expandable list; it does not look at the rows.
        TestHost.tap(invite, R.id.rl_new_friend_contact);
        Activity contacts = TestHost.follow(invite);
        assertTrue(contacts instanceof InviteContactFriendActivity);
        assertTrue(((ExpandableListView) contacts.findViewById(R.id.invite_friend_listview)).getExpandableListAdapter() != null);
    }

    @Test
    public void sharingToFacebookEndsWhenTheLogInIsCancelled() throws Exception {
        People.signUp("5552402");
        Moments.post("Share me");
        MainActivity main = (MainActivity) TestHost.startApp();
        InviteFriendCommentActivity invite = openInvite(main, "Share me");

        TestHost.tap(invite, R.id.rl_new_friend_fb);
        // The latest dialog is read right after the tap, so it is the wait shown for the Facebook
        // request. Only its presence is required, since it may already be closed.
        Dialog waiting = ShadowDialog.getLatestDialog();
        // The stand-in answers the log-in as cancelled at once, so the wait may already be over.
        assertTrue("a wait is shown while Facebook is asked", waiting != null);
        assertTrue("the cancelled log-in ends the wait", TestHost.waitFor(() -> !waiting.isShowing()));
        // A cancelled log-in must leave the invite page open rather than finish it.
        assertFalse(invite.isFinishing());
    }

    /**
     * Runs under the ru-rRU resource qualifier, the setting in which this test expects the empty
     * timeline to offer the VK import row.
     */
    @Test
    @Config(qualifiers = "ru-rRU")
    public void importingFromVkStopsWhenTheVkLogInIsCancelled() throws Exception {
        People.signUp("5552403");
        MainActivity main = (MainActivity) TestHost.startApp();
        TestHost.tap(main, R.id.rb_moment);
        // The moments tab fragment is found by the tag TAB_TAGS[2] after the rb_moment tap, and
        // its timeline fragment is read from it.
        MomentFragment tab = (MomentFragment) main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_TAGS[2]);
        TimeLineFragment timeline = tab.timeLineFragment;
        assertTrue("the empty timeline offers the VK import", TestHost.waitFor(() -> timeline.emptyView != null
                && timeline.emptyView.findViewById(R.id.import_vk_rl).getVisibility() == View.VISIBLE));

        timeline.emptyView.findViewById(R.id.import_vk_rl).performClick();
        // Robolectric records started activities instead of running them, so the import page is
        // launched by hand from the recorded intent.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImportVKActivity.class.getName(), next.getComponent().getClassName());
        ImportVKActivity shown = TestHost.launch(ImportVKActivity.class, next);
        // Creating the import page marks the VK import as checked in the SNS module and at once
        // starts the VK log-in activity.
        assertTrue(CoreManager2.getInstance().getSnsModule().vkImportChecked);
        Intent vkLogIn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VKServiceActivity.class.getName(), vkLogIn.getComponent().getClassName());

        // Answering that log-in intent with RESULT_CANCELED must make the import page finish.
        shadowOf(shown).receiveResult(vkLogIn, Activity.RESULT_CANCELED, null);
        assertTrue("the import page closes", shown.isFinishing());
    }
}
