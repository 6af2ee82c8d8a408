/*
 * Follows a friend's moment from the timeline into its detail page and answers it three ways: a
 * like, a comment and a reply to the friend's comment. Each action is confirmed only by the rows
 * the SNS layer stores after the server answers. Those rows are read through SnsDbManager and
 * Moments.savedComment, not from the screen.
 */
package com.syvitia.android.linkmessenger.ui.moment;

import android.view.View;
import android.widget.ListView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.TestHost;
import com.syvitia.android.linkmessenger.ui.main.MainActivity;
import com.syvitia.im.core.dao.model.MomentComment;
import com.syvitia.im.core.module.sns.SnsDbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MomentDetailTest {

    /**
     * Returns the index in the detail page's comment list of the first comment with the text. It
     * is -1 while the list is still null or holds no match. Callers add the list's header count to
     * turn it into a list position.
     */
    private static int indexOf(MomentDetailActivity detail, String text) {
        for (int i = 0; detail.comments != null && i < detail.comments.size(); i++) {
            if (text.equals(detail.comments.get(i).getContent())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aMomentsDetailTakesALikeACommentAndAReply() throws Exception {
        String friend = Moments.friendWhoPosted("5552201", "5552202", "Lunch by the river", "Fresh fish today");
        MainActivity main = (MainActivity) TestHost.startApp();
        TimeLineFragment timeline = Moments.openTimeline(main, "Lunch by the river");
        ListView rows = timeline.listView;
        // The timeline's header rows come before the adapter's rows, so the header count is added
        // to the adapter index to get the position the click needs.
        int position = Moments.indexOf(timeline, "Lunch by the river") + rows.getHeaderViewsCount();
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        MomentDetailActivity detail = (MomentDetailActivity) TestHost.follow(main);
        String momentId = detail.momentId;
        assertTrue("the friend's comment is listed", TestHost.waitFor(() -> indexOf(detail, "Fresh fish today") >= 0));

        ListView list = detail.pullDownView.getListView();
        // The last header row is the moment's own head, and its like button is tapped.
        View head = list.getAdapter().getView(list.getHeaderViewsCount() - 1, null, list);
        head.findViewById(R.id.ll_like).performClick();
        // a refresh writes the moment anew (its old row deleted first), so for a moment there may be none
        assertTrue("the like reaches the server", TestHost.waitFor(() -> SnsDbManager.getMomentByMomentId(momentId) != null
                && SnsDbManager.getMomentByMomentId(momentId).getLikeFlag() == 1));

        TestHost.type(detail, R.id.chat_view_media_etit_message, "Looks tasty");
        TestHost.tap(detail, R.id.btn_send);
        assertTrue("the comment reaches the server", TestHost.waitFor(() -> Moments.savedComment(momentId, "Looks tasty") != null));

        // Tapping the friend's comment row before sending turns the next send into a reply to that
        // comment rather than a new comment.
        int row = indexOf(detail, "Fresh fish today") + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        TestHost.type(detail, R.id.chat_view_media_etit_message, "Which fish?");
        TestHost.tap(detail, R.id.btn_send);
        assertTrue("the reply reaches the server", TestHost.waitFor(() -> Moments.savedComment(momentId, "Which fish?") != null));
        MomentComment reply = Moments.savedComment(momentId, "Which fish?");
        // A reply stores the server id of the comment it answers and the user name of that
        // comment's author.
        assertEquals(Moments.savedComment(momentId, "Fresh fish today").getCommentId(), reply.getReplyId());
        assertEquals(friend, reply.getReplyUserName());
    }
}
