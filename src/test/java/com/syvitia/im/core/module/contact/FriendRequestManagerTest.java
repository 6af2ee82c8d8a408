/*
 * Runs the friend-request round trip on one ImServerSession that switches between two accounts.
 * Boris sends a request to Anna, Anna's sync after her log-in delivers it to the ContactListener,
 * she accepts, and each side's next sync adds the other as a friend. Verify results arrive later
 * through VerifyListener and are collected in a list, so verify() waits for a new entry and reads
 * the one at the index it saw before the call. session.listen() is called before every sign-up or
 * log-in in the flow.
 */
package com.syvitia.im.core.module.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.syvitia.android.im.msg.AddMsg;
import com.syvitia.android.im.msg.UserResultInfo;
import com.syvitia.im.core.dao.model.RequestFriend;
import com.syvitia.im.core.listener.contact.ContactListener;
import com.syvitia.im.core.listener.contact.VerifyListener;
import com.syvitia.im.core.module.account.AccountFlowTest.ImServerSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Friend requests through the modules the add-friend and new-friend screens use: one user asks,
 * the other receives the request with the next sync and accepts it, and both end up friends in
 * their local contact lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FriendRequestManagerTest {

    private static final String PWD = ImServerSession.pwd("friends");

    /**
     * Every verify result code in arrival order; verify() reads by index, so entries are only ever
     * appended.
     */
    private final List<Integer> verifyResults = new ArrayList<>();
    private final List<RequestFriend> received = new ArrayList<>();

    private final VerifyListener verifyScreen = new VerifyListener() {
        @Override
        public void onVerifyResult(int retCode, ArrayList<UserResultInfo> results) {
            verifyResults.add(retCode);
        }
    };

    private final ContactListener newFriendScreen = new ContactListener() {
        @Override
        public void onRequestFriendReceived(RequestFriend requestFriend) {
            received.add(requestFriend);
        }
    };

    /**
     * Opcode 2 goes through verifyUsersWithOpcode with a greeting; any other value goes through
     * verifyUsersWithScene with an empty scene text. The size before the call marks this call's
     * answer: with two earlier results it returns verifyResults.get(2).
     */
    private int verify(ImServerSession session, int opcode, String userName) {
        FriendRequestManager requests = session.core.getFriendRequestManager();
        int before = verifyResults.size();
        if (opcode == 2) {
            requests.verifyUsersWithOpcode(new String[]{userName}, "Hi, it's Boris", new int[]{0}, verifyScreen);
        } else {
            requests.verifyUsersWithScene(new String[]{userName}, new String[]{""}, new int[]{0}, verifyScreen);
        }
        ImServerSession.await(() -> verifyResults.size() > before);
        return verifyResults.get(before);
    }

    @Test
    public void friendRequestIsReceivedAcceptedAndBothBecomeFriends() {
        ImServerSession session = new ImServerSession();
        String annaAccount = ImServerSession.newAccount();
        session.signUp(annaAccount, "Anna", PWD);
        String anna = session.core.getAccountModule().getUserName();
        session.logOut();
        String borisAccount = ImServerSession.newAccount();
        session.listen();
        session.signUp(borisAccount, "Boris", PWD);
        String boris = session.core.getAccountModule().getUserName();

        // Accepting a request that was never sent is refused for that user.
        assertEquals(-34, verify(session, 3, anna));
        // After that refusal, sending the request with the greeting succeeds with 0.
        assertEquals(0, verify(session, 2, anna));
        session.logOut();

        // Anna's sync after the log-in brings the request.
        session.listen();
        // The listener is registered before logging in, so the request the log-in sync delivers is
        // not missed.
        session.core.getFriendRequestManager().putEntity(this, newFriendScreen);
        assertEquals(0, session.logIn(annaAccount, PWD));
        ImServerSession.await(() -> !received.isEmpty());
        assertEquals(boris, received.get(0).getUserName());
        assertEquals("Boris", received.get(0).getNickName());
        FriendRequestManager requests = session.core.getFriendRequestManager();
        assertNotNull(requests.getRequestFriendByUser(boris));
        // A pending request does not yet make Boris a friend.
        assertFalse(session.core.getFriendManager().hasFriend(boris));

        // Accepting goes through the scene path, and afterwards the stored request carries opcode
        // 3.
        assertEquals(0, verify(session, 3, boris));
        assertEquals(Integer.valueOf(3), requests.getRequestFriendByUser(boris).getOpcode());
        session.logOut();

        // Each gets the other in the contact list with the next sync.
        session.listen();
        assertEquals(0, session.logIn(borisAccount, PWD));
        // Boris, who sent the request, also sees Anna only after his own next log-in's sync.
        ImServerSession.await(() -> session.core.getFriendManager().hasFriend(anna));
        // The synced friend also appears in the cached list the contacts screen reads.
        assertTrue(session.core.getFriendManager().getCachedFriends().contains(session.core.getFriendManager().getFriend(anna)));
        session.logOut();
        session.listen();
        assertEquals(0, session.logIn(annaAccount, PWD));
        ImServerSession.await(() -> session.core.getFriendManager().hasFriend(boris));
        assertEquals("Boris", session.core.getFriendManager().getFriend(boris).getNickName());
    }

    @Test
    public void requestFromUserWithoutBirthdayIsStoredWithItsOpcodeAndScene() {
        ImServerSession session = new ImServerSession();
        session.signUp(ImServerSession.newAccount(), "Clara", PWD);
        // An incoming add message is built by hand and passed straight to onAddMsg; the birth
        // attributes are empty strings.
        AddMsg msg = new AddMsg();
        msg.iMsgType = 37;
        msg.strMsgText = "<msg fromusername=\"dora\" fromnickname=\"Dora\" birthyear=\"\" birthmonth=\"\""
                + " birthday=\"\" sex=\"2\" content=\"Hi\" ticket=\"\" opcode=\"2\" scene=\"0\"/>";
        FriendRequestManager requests = session.core.getFriendRequestManager();
        requests.onAddMsg(msg);
        // Stored under fromusername, with opcode and scene parsed from their attributes and the
        // request marked unread.
        RequestFriend stored = requests.getRequestFriendByUser("dora");
        assertEquals(Integer.valueOf(2), stored.getOpcode());
        assertEquals(Integer.valueOf(0), stored.getScene());
        assertTrue(stored.getUnRead());
    }
}
