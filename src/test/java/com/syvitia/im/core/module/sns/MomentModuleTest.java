/*
 * Drives moments through the module API against a live session. A post, a comment, a like, a
 * timeline read and the cancel operations each answer through callbacks on the registered
 * MomentAdapter. That adapter appends each answer to one of the list fields, and the tests poll
 * those lists with ImServerSession.await. Each step waits for the previous answer, because later
 * calls need ids the earlier answers carry. The posted moment's server id is needed for comments,
 * and the timeline's comment id is needed for deletes.
 */
package com.syvitia.im.core.module.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.Moment;
import com.syvitia.im.core.dao.model.MomentComment;
import com.syvitia.im.core.module.account.AccountFlowTest.ImServerSession;
import com.syvitia.im.core.storage.moment.MomentAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Moments through the module the moment screens use: a post, a comment and a like go to the
 * JavaCallC stand-in, and its answers, coming back through CCallJava, fill the local store that
 * the timeline is read from.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MomentModuleTest {

    /**
     * Only successful onMomentItem answers are kept, so a failed post never makes this list
     * non-empty.
     */
    private final List<Moment> posted = new ArrayList<>();
    /**
     * Holds client ids, which the tests match against the ids that comment() generated.
     */
    private final List<String> commentsSent = new ArrayList<>();
    private final List<Integer> commentsFailed = new ArrayList<>();
    /**
     * Each onMomentList call adds one page, so the first timeline request is read at index 0 and
     * the second at index 1.
     */
    private final List<List<Moment>> timelines = new ArrayList<>();
    /**
     * Holds the opType of every finished cancel operation. The second test waits for 4, the
     * comment delete.
     */
    private final List<Integer> optsDone = new ArrayList<>();

    private final MomentAdapter screen = new MomentAdapter() {
        @Override
        public void onMomentItem(boolean ok, int errCode, String errMsg, Moment moment) {
            if (ok) {
                posted.add(moment);
            }
        }

        @Override
        public void onCommentSent(String clientId, String momentId, int type) {
            commentsSent.add(clientId);
        }

        @Override
        public void onCommentFailed(int errCode, String errMsg, String clientId, String momentId, int type) {
            commentsFailed.add(errCode);
        }

        @Override
        public void onMomentList(int count, String nextMaxId, List<Moment> moments) {
            timelines.add(moments);
        }

        @Override
        public void onObjectOptDone(String momentId, int opType, int delId, String clientId) {
            optsDone.add(opType);
        }
    };

    /** A comment (type 2) or like (type 1) as the timeline screen builds it. */
    private static MomentComment comment(AccountInfo me, Moment moment, int type, String content) {
        MomentComment comment = new MomentComment();
        comment.setMomentId(moment.getMomentId());
        comment.setType(type);
        comment.setUserName(me.getUserName());
        comment.setNickName(me.getNickName());
        comment.setTimestamp(System.currentTimeMillis() / 1000);
        comment.setClientId(moment.getMomentId() + type + System.nanoTime());
        comment.setReplyNickName("");
        comment.setReplyUserName(moment.getUserName());
        comment.setContent(content);
        return comment;
    }

    @Test
    public void momentPostedCommentedLikedAndReadBackFromTheTimeline() {
        ImServerSession session = new ImServerSession();
        session.signUp(ImServerSession.newAccount(), "Anna", ImServerSession.pwd("moments"));
        AccountInfo me = session.core.getAccountModule().getAccountInfo();
        MomentModule sns = session.core.getSnsModule();
        sns.put(this, screen);

        // nanoTime is appended to the random code so that client ids stay distinct across tests in
        // the same run.
        String clientId = MomentModule.randomCode() + System.nanoTime();
        // createMoment must return non-null before repostMoment is asked to send the post under
        // the same client id.
        assertNotNull(sns.createMoment(clientId, "First day at the lake", 0, 0, "", 0, null, null, null));
        assertEquals(0, sns.repostMoment(clientId));
        ImServerSession.await(() -> !posted.isEmpty());
        Moment moment = posted.get(0);
        // The server's id replaces the client id, which the listeners still get to match the post.
        assertEquals(clientId, moment.getClientId());
        assertNotEquals(clientId, moment.getMomentId());

        // Type 2 is a text comment and type 1 is a like, and both go through the same sendComment
        // call.
        MomentComment text = comment(me, moment, 2, "Looks cold");
        assertEquals(0, sns.sendComment(text));
        MomentComment like = comment(me, moment, 1, "");
        assertEquals(0, sns.sendComment(like));
        // Both client ids are awaited without assuming which answer arrives first.
        ImServerSession.await(() -> commentsSent.contains(text.getClientId()) && commentsSent.contains(like.getClientId()));

        // The answer arrives through onMomentList rather than as the return value, which only has
        // to be 0.
        assertEquals(0, MomentModule.getTimeLine("", "0", "0", 0));
        ImServerSession.await(() -> !timelines.isEmpty());
        Moment read = null;
        // The moment is found by its server id, because the client id is not what the timeline is
        // matched on here.
        for (Moment m : timelines.get(0)) {
            if (m.getMomentId().equals(moment.getMomentId())) {
                read = m;
            }
        }
        assertNotNull(read);
        assertEquals("First day at the lake", read.getContent());
        // The like is not counted as a comment: one comment and one liker are expected.
        assertEquals(1, read.comments.size());
        assertEquals("Looks cold", read.comments.get(0).getContent());
        assertEquals(1, read.likers.size());
        assertEquals(me.getUserName(), read.likers.get(0).getUserName());
        // A like flag of 1 is expected once the current user has liked the moment.
        assertEquals(Integer.valueOf(1), read.getLikeFlag());

        // The like taken back and the comment deleted are gone from the server's timeline too.
        assertEquals(0, sns.cancelObjectOpt(moment.getMomentId(), 5, 0, ""));
        assertEquals(0, sns.cancelObjectOpt(moment.getMomentId(), 4, read.comments.get(0).getCommentId(), ""));
        assertEquals(0, MomentModule.getTimeLine("", "0", "0", 0));
        // The wait is for a second page, because the first one is still in timelines.
        ImServerSession.await(() -> timelines.size() > 1);
        Moment again = null;
        for (Moment m : timelines.get(1)) {
            if (m.getMomentId().equals(moment.getMomentId())) {
                again = m;
            }
        }
        // A sum of 0 shows that both the comment and the like are gone.
        assertEquals(0, again.comments.size() + again.likers.size());

        // A comment on a moment the server does not know is reported as failed.
        Moment unknown = new Moment();
        // A "404" prefix plus nanoTime gives an id the server has not issued.
        unknown.setMomentId("404" + System.nanoTime());
        unknown.setUserName(me.getUserName());
        MomentComment lost = comment(me, unknown, 2, "Anyone here?");
        // sendComment still returns 0, so the failure shows up only through onCommentFailed.
        assertEquals(0, sns.sendComment(lost));
        ImServerSession.await(() -> !commentsFailed.isEmpty());
        // -11 is the error code the failure callback is expected to carry for an unknown moment.
        assertEquals(Integer.valueOf(-11), commentsFailed.get(0));
    }

    @Test
    public void commentDeletedOnTheDetailScreenIsCountedOnceAfterTheResend() {
        ImServerSession session = new ImServerSession();
        session.signUp(ImServerSession.newAccount(), "Boris", ImServerSession.pwd("moments"));
        AccountInfo me = session.core.getAccountModule().getAccountInfo();
        MomentModule sns = session.core.getSnsModule();
        sns.put(this, screen);

        String clientId = MomentModule.randomCode() + System.nanoTime();
        assertNotNull(sns.createMoment(clientId, "Snow again", 0, 0, "", 0, null, null, null));
        assertEquals(0, sns.repostMoment(clientId));
        ImServerSession.await(() -> !posted.isEmpty());
        Moment moment = posted.get(0);
        MomentComment text = comment(me, moment, 2, "Stay warm");
        assertEquals(0, sns.sendComment(text));
        ImServerSession.await(() -> commentsSent.contains(text.getClientId()));
        assertEquals(0, MomentModule.getTimeLine("", "0", "0", 0));
        ImServerSession.await(() -> !timelines.isEmpty());
        MomentComment sent = null;
        for (Moment m : timelines.get(0)) {
            if (m.getMomentId().equals(moment.getMomentId())) {
                sent = m.comments.get(0);
            }
        }
        // The count is read from the local database before the delete, so the check below holds
        // whatever the count was.
        int before = SnsDbManager.getMomentByMomentId(moment.getMomentId()).getCommentCount();

        // As the detail screen deletes it: with the client id, kept locally until the resend
        // that follows the next re-auth reaches the server.
        assertEquals(0, sns.cancelObjectOpt(moment.getMomentId(), 4, sent.getCommentId(), text.getClientId()));
        assertEquals(0, sns.resendPending(true));
        // An opType of 4 in optsDone shows that the completion of the delete was reported.
        ImServerSession.await(() -> optsDone.contains(4));
        // The count must fall by exactly one, not twice, after the resend.
        assertEquals(before - 1, (int) SnsDbManager.getMomentByMomentId(moment.getMomentId()).getCommentCount());
    }
}
