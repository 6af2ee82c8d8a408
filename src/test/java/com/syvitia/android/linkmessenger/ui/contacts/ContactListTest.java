/*
 * Checks the contacts tab: a friend's row opens that friend's profile, the discussion-group screen
 * lists only some stored groups and filters them, the invitation event opens a web page, and the
 * Facebook status sits beside its label. Each test signs up its own numbers through People and
 * starts the app from there.
 */
package com.syvitia.android.linkmessenger.ui.contacts;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import android.widget.ListView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.TestHost;
import com.syvitia.android.linkmessenger.ui.browser.PointWebViewActivity;
import com.syvitia.android.linkmessenger.ui.main.MainActivity;
import com.syvitia.android.linkmessenger.ui.profile.ProfileFriendActivity;
import com.syvitia.app.common.AppUrls;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.model.GroupInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactListTest {

    @Test
    public void friendsAreListedAndOpenTheirProfile() throws Exception {
        String friend = People.befriend("5551401", "5551402");
        Activity profile = People.profileOf(friend);
        assertTrue(profile instanceof ProfileFriendActivity);
        // The profile screen receives the friend's user name in its "name" extra.
        assertEquals(friend, profile.getIntent().getStringExtra("name"));
    }

    @Test
    public void discussionGroupsShowThoseSavedToContacts() throws Exception {
        People.signUp("5551403");
        // The two groups differ only in their bit value, 1024 against 0, and only the first is
        // expected in the list.
        GroupInfo saved = new GroupInfo("1001@group");
        saved.setGroupId(1001L);
        saved.setGroupNickName("Hiking club");
        saved.setBitVal(1024L);
        GroupInfo other = new GroupInfo("1002@group");
        other.setGroupId(1002L);
        other.setGroupNickName("Not saved");
        other.setBitVal(0L);
        // Both groups are stored before the app starts, so the discussion screen reads them when
        // it opens.
        CoreManager2.getInstance().getGroupManager().saveGroupInfo(saved);
        CoreManager2.getInstance().getGroupManager().saveGroupInfo(other);

        MainActivity main = (MainActivity) TestHost.startApp();
        TestHost.tap(main, R.id.rb_contact);
        TestHost.tap(main, R.id.rl_discuss);
        Activity discuss = TestHost.follow(main);
        assertTrue(discuss instanceof DiscussActivity);
        ListView groups = (ListView) discuss.findViewById(R.id.lv_content);
        assertEquals(1, groups.getAdapter().getCount());
        assertEquals("Hiking club", ((GroupInfo) groups.getAdapter().getItem(0)).getGroupNickName());

        // A filter that matches no group name leaves the adapter with no rows.
        TestHost.type(discuss, R.id.et_search_txt, "zzz");
        assertEquals("a filter that matches nothing empties the list", 0, groups.getAdapter().getCount());
    }

    @Test
    public void theInvitationEventOpensFromTheList() throws Exception {
        People.signUp("5551404");
        MainActivity main = (MainActivity) TestHost.startApp();
        TestHost.tap(main, R.id.rb_contact);
        TestHost.tap(main, R.id.tv_activity);
        Activity page = TestHost.follow(main);
        assertTrue(page instanceof PointWebViewActivity);
        // The extra key is spelled "extrs_url" and must match the name the page reads.
        assertEquals(AppUrls.invitationUrl, page.getIntent().getStringExtra("extrs_url"));

        // Only this app takes a shared text here, and the invite leaves it out: no chooser.
        TestHost.tap(main, R.id.rl_invite);
        // A null next start means tapping invite started no activity at all.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void facebookFriendsAndNotLinkedBothRead() throws Exception {
        People.signUp("5551405");
        MainActivity main = (MainActivity) TestHost.startApp();
        TestHost.tap(main, R.id.rb_contact);
        View label = main.findViewById(R.id.add_fb_layout_label);
        TextView status = (TextView) main.findViewById(R.id.tv_fb_status);
        assertEquals(View.VISIBLE, status.getVisibility());
        // Before layout every bound is 0, so the position check would pass trivially; waiting for
        // a non-zero width makes it test the real layout.
        assertTrue(TestHost.waitFor(() -> label.getWidth() > 0));
        assertTrue("the status stands right of the label", status.getLeft() >= label.getRight());
    }
}

