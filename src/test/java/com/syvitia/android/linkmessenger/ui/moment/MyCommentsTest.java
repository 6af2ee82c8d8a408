package com.syvitia.android.linkmessenger.ui.moment;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.TestHost;
import com.syvitia.android.linkmessenger.ui.contacts.People;
import com.syvitia.android.linkmessenger.ui.main.MainActivity;
import com.syvitia.im.core.dao.model.MomentCommentMine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyCommentsTest {

    /**
     * Scans the fragment's loaded list for the first entry with the text. It returns null until
     * the list is loaded, or when none matches.
     */
    private static MomentCommentMine find(TimeMessageFragment list, String text) {
        if (list.mList != null) {
            for (MomentCommentMine c : list.mList) {
                if (text.equals(c.getContent())) {
                    return c;
                }
            }
        }
        return null;
    }

    @Test
    public void aFriendsCommentOnMyMomentIsListedInMyComments() throws Exception {
        String friend = People.befriend("5552301", "5552302");
        String me = People.me();
        String momentId = Moments.post("My new bike");
        People.logIn("5552302");
        Moments.comment(momentId, me, "Nice bike!");

        MainActivity main = People.logIn("5552301");
        TestHost.tap(main, R.id.rb_moment);
        TestHost.tap(main, R.id.rl_title_bar_back);
        Activity shown = TestHost.follow(main);
        assertTrue(shown instanceof MyCommentsActivity);
        TimeMessageFragment list = (TimeMessageFragment) ((MyCommentsActivity) shown).getSupportFragmentManager()
                .findFragmentById(R.id.fl_container);
        assertTrue("the comment is listed", TestHost.waitFor(() -> find(list, "Nice bike!") != null));
        MomentCommentMine comment = find(list, "Nice bike!");
        assertEquals(friend, comment.getUserName());
        assertEquals(momentId, comment.getMomentId());

        // deleting the last row of the list from its long-press menu takes the row away
        ListView rows = list.pullDownView.getListView();
        // The last adapter row is shifted by the header count to the list position the long-press
        // needs.
        int row = list.adapter.getCount() - 1 + rows.getHeaderViewsCount();
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getAdapter().getView(row, null, rows), row, row);
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        // The second entry of the long-press menu is the one that deletes.
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        Dialog sure = ShadowDialog.getLatestDialog();
        // Both the OK and cancel ids are tried, and only the button whose text is the OK string is
        // clicked. The step therefore does not depend on which id carries that text.
        for (int button : new int[]{R.id.dialog_btn_ok, R.id.dialog_btn_cancel}) {
            TextView view = (TextView) sure.findViewById(button);
            if (view.getText().toString().equals(shown.getString(R.string.btn_ok))) {
                view.performClick();
            }
        }
        // A count of zero after one deletion also shows the list held only that one comment.
        assertEquals("the deleted comment is no longer listed", 0, list.adapter.getCount());
    }
}
