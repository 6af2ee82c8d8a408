/*
 * Test helpers that build moment data through the real SNS module and wait for the server's answer
 * before returning, so tests start from stored state rather than from screens. post and comment
 * act as whoever is logged in. friendWhoPosted chains them with two sign-ups and a friend request,
 * giving two befriended users and a moment. openTimeline and indexOf read the moments tab once it
 * lists a given moment.
 */
package com.syvitia.android.linkmessenger.ui.moment;

import com.syvitia.android.linkmessenger.MyApplication;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.TestHost;
import com.syvitia.android.linkmessenger.ui.contacts.People;
import com.syvitia.android.linkmessenger.ui.main.MainActivity;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.model.Moment;
import com.syvitia.im.core.module.sns.MomentModule;
import com.syvitia.im.core.module.sns.SnsDbManager;

import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

/** Moments on the in-process server for the moment tests. */
final class Moments {

    private Moments() {
    }

    /** Posts a text moment as the user logged in, through the SNS module, and waits for the server. */
    static String post(String text) throws Exception {
        MomentModule sns = CoreManager2.getInstance().getSnsModule();
        // The nanosecond clock gives each call its own client id. That id is the only key to the
        // stored moment until the server assigns a moment id.
        String clientId = "c" + System.nanoTime();
        sns.createMoment(clientId, text, 0, 0, "", 0, null, null, null);
        // repostMoment sends the moment just created, and the test requires it to return 0.
        assertTrue(sns.repostMoment(clientId) == 0);
        // The wait ends once the row stored under the client id exists with a status other than
        // 11. The moment id returned below is read from that row.
        assertTrue("the server took the moment", TestHost.waitFor(() -> {
            Moment m = SnsDbManager.getMomentByClientId(clientId);
            return m != null && m.getStatus() != 11;
        }));
        return SnsDbManager.getMomentByClientId(clientId).getMomentId();
    }

    /** Comments on the moment as the user logged in, through the SNS module, and waits for the server. */
    static void comment(String momentId, String owner, String text) throws Exception {
        // A moment posted by another account may not be stored for this user yet. A timeline
        // request fills it in before the comment is built.
        if (SnsDbManager.getMomentByMomentId(momentId) == null) {
            MomentModule.getTimeLine("", "0", "0", 0L);
            assertTrue("the moment reaches the timeline", TestHost.waitFor(() -> SnsDbManager.getMomentByMomentId(momentId) != null));
        }
        com.syvitia.im.core.dao.model.AccountInfo me = CoreManager2.getInstance().getAccountInfo();
        com.syvitia.im.core.dao.model.MomentComment c = new com.syvitia.im.core.dao.model.MomentComment();
        c.setMomentId(momentId);
        c.setType(2);
        c.setUserName(me.getUserName());
        c.setNickName(me.getNickName());
        c.setTimestamp(System.currentTimeMillis() / 1000);
        // The client id joins the moment id and the clock, so repeated comments on one moment get
        // different ids.
        c.setClientId(momentId + System.nanoTime());
        c.setReplyNickName("");
        // The reply user name carries the owner passed in, next to an empty reply nickname.
        c.setReplyUserName(owner);
        c.setContent(text);
        assertTrue(CoreManager2.getInstance().getSnsModule().sendComment(c) == 0);
        assertTrue("the server took the comment", TestHost.waitFor(() -> savedComment(momentId, text) != null));
    }

    /** The comment with the text on the moment as stored after the server's answer (it has a server id). */
    static com.syvitia.im.core.dao.model.MomentComment savedComment(String momentId, String text) {
        for (com.syvitia.im.core.dao.model.MomentComment c : SnsDbManager.getMomentCommentDao().queryBuilder()
                .where(com.syvitia.im.core.dao.MomentCommentDao.Properties.MomentId.eq(momentId)).list()) {
            // Rows still waiting for the server have no comment id, or one not above zero, and are
            // skipped. A non-null result therefore means the server has answered; the first
            // matching row wins.
            if (text.equals(c.getContent()) && c.getCommentId() != null && c.getCommentId() > 0) {
                return c;
            }
        }
        return null;
    }

    /**
     * Signs up the friend, who posts the text and comments on it, then me, who adds the friend; returns the friend's
     * user name. Me stays logged in.
     */
    static String friendWhoPosted(String myNumber, String friendNumber, String text, String... friendsComments)
            throws Exception {
        // Order matters here. post and comment act as the current user, so the friend must be
        // logged in while posting and commenting, before the logout switches accounts.
        String friend = People.signUp(friendNumber);
        String momentId = post(text);
        for (String c : friendsComments) {
            comment(momentId, friend, c);
        }
        MyApplication.logout(RuntimeEnvironment.getApplication());
        People.signUp(myNumber);
        // The second user then asks to add the friend. The wait below ends only once the contact
        // module lists the friend, and that user stays logged in.
        CoreManager2.getInstance().getFriendRequestManager().verifyUsers(1, new String[]{friend},
                new String[]{""}, new int[]{3}, "", null);
        assertTrue("the friend reaches my contacts",
                TestHost.waitFor(() -> CoreManager2.getInstance().getContactModule().hasFriend(friend)));
        return friend;
    }

    /** Starts the app and opens the moments tab; returns its timeline once the moment with the text shows. */
    static TimeLineFragment openTimeline(MainActivity main, String text) throws Exception {
        TestHost.tap(main, R.id.rb_moment);
        // The moments tab fragment is found by the tag TAB_TAGS[2] after the tab tap.
        MomentFragment tab = (MomentFragment) main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_TAGS[2]);
        TimeLineFragment timeline = tab.timeLineFragment;
        assertTrue("the moment shows on the timeline", TestHost.waitFor(() -> indexOf(timeline, text) >= 0));
        return timeline;
    }

    /**
     * Returns the adapter index of the first moment with the text, without header rows. It is -1
     * before the adapter exists or when no moment matches.
     */
    static int indexOf(TimeLineFragment timeline, String text) {
        if (timeline.adapter == null) {
            return -1;
        }
        for (int i = 0; i < timeline.adapter.getCount(); i++) {
            if (text.equals(timeline.adapter.getMoment(i).getContent())) {
                return i;
            }
        }
        return -1;
    }
}
