package com.syvitia.android.linkmessenger.ui.moment;

import android.app.Activity;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.TestHost;
import com.syvitia.android.linkmessenger.ui.contacts.People;
import com.syvitia.android.linkmessenger.ui.main.MainActivity;
import com.syvitia.im.core.dao.model.MomentCommentMine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyCommentsTest {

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
    }
}
