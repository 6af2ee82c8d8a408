/*
 * Checks the nearby search against a live server session. Accounts sign up, and a search both
 * records the searcher's position and returns the other accounts that have one. Clearing a
 * position removes that account from later results. The anonymous listener appends every answer to
 * the lists codes, pages and cleared, and the test reads those lists by index. search therefore
 * waits for pages to grow before reading the new entry.
 */
package com.syvitia.im.core.module.lbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syvitia.android.im.msg.LbsContact;
import com.syvitia.im.core.module.account.AccountFlowTest.ImServerSession;
import com.syvitia.im.core.storage.lbs.LbsListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * People nearby through the module the nearby screen uses: a search sends the user's position,
 * and the answer, coming back through CCallJava, lists the other users who have one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LbsServiceTest {

    /**
     * codes and pages grow together, one entry per onLbsContacts call, so index i of both lists
     * describes the same answer.
     */
    private final List<Integer> codes = new ArrayList<>();
    private final List<List<String>> pages = new ArrayList<>();
    /**
     * Holds flags from onLbsDone, which only the clear step in the test triggers.
     */
    private final List<Integer> cleared = new ArrayList<>();

    private final LbsListener screen = new LbsListener() {
        @Override
        public void onLbsDone(int flag) {
            cleared.add(flag);
        }

        @Override
        public void onLbsContacts(int errCode, int flag, int misc, ArrayList<LbsContact> list) {
            List<String> names = new ArrayList<>();
            for (LbsContact c : list) {
                names.add(c.strNickName);
            }
            codes.add(errCode);
            pages.add(names);
        }
    };

    /**
     * One password, derived from the label by ImServerSession.pwd, is shared by every account this
     * test creates.
     */
    private static final String PWD = ImServerSession.pwd("nearby");

    /** Searches at the position as the nearby screen does and returns the nick names found. */
    private List<String> search(ImServerSession session, float latitude, float longitude) {
        LbsService lbs = session.core.getLbsService();
        // The listener is registered, keyed by this test instance, before the request is sent, so
        // that the answer has a listener to reach.
        lbs.put(this, screen);
        LbsService.LbsRequest request = new LbsService.LbsRequest();
        request.type = 1;
        request.latitude = latitude;
        request.longitude = longitude;
        request.length = 20;
        // The page count is remembered before the request so that the wait and the reads look at
        // this answer only. For example, with two earlier pages, before is 2 and this answer is
        // pages.get(2).
        int before = pages.size();
        LbsService.findLbs(request);
        ImServerSession.await(() -> pages.size() > before);
        // An error code of 0 is required before the names are trusted.
        assertEquals(Integer.valueOf(0), codes.get(before));
        return pages.get(before);
    }

    @Test
    public void searchReturnsTheAccountsThatSetAPositionUntilTheyClearIt() {
        ImServerSession session = new ImServerSession();
        String olgaAccount = ImServerSession.newAccount();
        String olga = "Olga" + System.nanoTime();
        String pavel = "Pavel" + System.nanoTime();
        session.signUp(olgaAccount, olga, PWD);
        // This first search stores the first account's position; its own result is not checked.
        search(session, 55.751f, 37.618f);
        session.logOut();
        // Pavel signs up but never searches, so he has no position. The log-out replaced the login
        // module, so the session listens to the new one first.
        session.listen();
        session.signUp(ImServerSession.newAccount(), pavel, PWD);
        session.logOut();

        String ivanAccount = ImServerSession.newAccount();
        session.listen();
        session.signUp(ivanAccount, "Ivan", PWD);
        // The second searcher stands about a thousandth of a degree away from the first, so the
        // first account is expected among the results. The account that never searched is expected
        // to be absent.
        List<String> found = search(session, 55.752f, 37.617f);
        assertTrue(found.contains(olga));
        assertFalse(found.contains(pavel));
        session.logOut();

        // Olga clears her position, and the next search does not find her any more.
        assertEquals(0, session.logIn(olgaAccount, PWD));
        // After the fresh login, the listener is registered again before clearLbs so that its
        // onLbsDone reaches cleared.
        session.core.getLbsService().put(this, screen);
        LbsService.clearLbs();
        ImServerSession.await(() -> !cleared.isEmpty());
        // cleared holds only this call's flag, because nothing else in the test clears a position.
        assertEquals(Integer.valueOf(0), cleared.get(0));
        session.logOut();
        assertEquals(0, session.logIn(ivanAccount, PWD));
        // The search runs as the other account, after the clear has been confirmed by the wait
        // above.
        assertFalse(search(session, 55.752f, 37.617f).contains(olga));
    }
}
