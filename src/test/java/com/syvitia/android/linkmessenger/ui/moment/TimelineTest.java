/*
 * Checks the moments tab as seen by a user whose friend has posted. The friend's moment must be
 * listed with its author and text, and its avatar must lead to the friend's own timeline. When
 * several moments come from two authors, each must be listed once. Every test builds its data with
 * Moments.friendWhoPosted, which leaves the second user logged in, before starting the app.
 */
package com.syvitia.android.linkmessenger.ui.moment;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.TestHost;
import com.syvitia.android.linkmessenger.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

    @Test
    public void friendsMomentsShowOnTheMomentsTab() throws Exception {
        String friend = Moments.friendWhoPosted("5552101", "5552102", "Sunrise at the lake");
        MainActivity main = (MainActivity) TestHost.startApp();
        TimeLineFragment timeline = Moments.openTimeline(main, "Sunrise at the lake");

        int row = Moments.indexOf(timeline, "Sunrise at the lake");
        // The adapter row must belong to the friend, and the row view built from it must show the
        // same text.
        assertEquals(friend, timeline.adapter.getMoment(row).getUserName());
        View item = timeline.adapter.getView(row, null, timeline.listView);
        assertEquals("Sunrise at the lake", ((TextView) item.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void tappingAFriendsAvatarOpensTheFriendsTimeline() throws Exception {
        String friend = Moments.friendWhoPosted("5552103", "5552104", "Mountain trail");
        MainActivity main = (MainActivity) TestHost.startApp();
        TimeLineFragment timeline = Moments.openTimeline(main, "Mountain trail");

        int row = Moments.indexOf(timeline, "Mountain trail");
        View item = timeline.adapter.getView(row, null, timeline.listView);
        // Tapping the avatar starts the timeline page for that user. Its fragment carries the
        // friend's user name and must come to list the friend's moment.
        item.findViewById(R.id.iv_avatar).performClick();
        Activity shown = TestHost.follow(main);
        assertTrue(shown instanceof TimeLineActivity);
        TimeLineFragment friendsTimeline = ((TimeLineActivity) shown).timeLineFragment;
        assertEquals(friend, friendsTimeline.mUserName);
        assertTrue("the friend's page lists the moment",
                TestHost.waitFor(() -> Moments.indexOf(friendsTimeline, "Mountain trail") >= 0));
    }

    @Test
    public void eachMomentIsListedOnce() throws Exception {
        // The friend posts one moment and the logged-in user posts the two below, giving three
        // moments from two authors.
        Moments.friendWhoPosted("5552105", "5552106", "Old bridge");
        Moments.post("Harbour at dusk");
        Moments.post("Rainy market");
        MainActivity main = (MainActivity) TestHost.startApp();
        TimeLineFragment timeline = Moments.openTimeline(main, "Old bridge");

        // the short first page pulls the next one, which is empty: the footer then says there is no more
        View footer = timeline.listView.getAdapter()
                .getView(timeline.listView.getAdapter().getCount() - 1, null, timeline.listView);
        // The footer is the list adapter's last row, after the timeline rows. Waiting for its
        // no-more text ensures the count below is taken after the second page load.
        TextView state = (TextView) footer.findViewById(R.id.tv_ptr_load_more_state);
        assertTrue(TestHost.waitFor(() -> footer.getVisibility() == View.VISIBLE
                && main.getString(R.string.custom_listview_txt_nomore).equals(state.getText().toString())));
        // Exactly three rows means the second load added no duplicates.
        assertEquals("three moments, three rows", 3, timeline.adapter.getCount());
        for (String text : new String[]{"Old bridge", "Harbour at dusk", "Rainy market"}) {
            assertTrue(text, Moments.indexOf(timeline, text) >= 0);
        }
    }
}
