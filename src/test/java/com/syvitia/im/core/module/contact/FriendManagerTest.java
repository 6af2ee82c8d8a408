/*
 * Checks the contact list that FriendManager builds from stored Friend rows, its paged contact
 * search, and how a contact sync delete affects that list. Each test signs up a fresh account
 * through ImServerSession and writes rows straight through the friend DAO. It then sets the
 * manager's dirty flag before reading getCachedFriends. The search test instead goes through the
 * server and collects hits with a FriendActionListener registered on the contact module.
 */
package com.syvitia.im.core.module.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.module.account.AccountFlowTest.ImServerSession;
import com.syvitia.im.core.storage.contact.FriendActionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The contact list as the contacts screen reads it from FriendManager: which stored contacts are
 * shown, in which order, and where the letter headers go.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FriendManagerTest {

    /** A contact row as the contact sync stores it. */
    private static Friend friend(String userName, String nickName, long bitVal) {
        // Quan pin is just the lowercased nickname, and both sort orders come from
        // ContactSortUtils, so the expected order below follows those helpers.
        Friend f = new Friend();
        f.setUserName(userName);
        f.setNickName(nickName);
        f.setQuanPin(nickName.toLowerCase());
        f.setBitVal(bitVal);
        f.setOrderByLetterEN(ContactSortUtils.letterToOrder(nickName));
        f.setOrderByLetterRU(ContactSortUtils.textToOrderRu(nickName));
        return f;
    }

    @Test
    public void listShowsFriendsOnlySpecialFirstAndOneHeaderPerLetter() {
        ImServerSession session = new ImServerSession();
        session.signUp(ImServerSession.newAccount(), "Anna", ImServerSession.pwd("contacts"));
        FriendManager friends = session.core.getFriendManager();
        // Bit 1 marks a friend, bit 4 a deleted one, bit 128 a special (starred) one.
        friends.getFriendDao().insertOrReplaceInTx(Arrays.asList(
                friend("u_zoe", "Zoe", 1), friend("u_alex", "Alex", 1), friend("u_adam", "adam", 1),
                friend("u_kim", "Kim", 1 | 128), friend("u_gone", "Bob", 1 | 4), friend("u_ask", "Carl", 0)));
        // The rows were written behind the manager's back, so the flag is set before
        // getCachedFriends is read.
        friends.dirty = true;

        List<String> names = new ArrayList<>();
        List<String> headers = new ArrayList<>();
        for (Friend f : friends.getCachedFriends()) {
            names.add(f.getUserName());
            headers.add(f.isShowFirstLetter ? f.firstLetter : "");
        }
        // Kim (bit 128) leads. Bob carries bit 4 and Carl lacks bit 1, so both drop out. adam
        // sorts before Alex even though its nickname is lowercase.
        assertEquals(Arrays.asList("u_kim", "u_adam", "u_alex", "u_zoe"), names);
        // Only the first row of each letter shows a header, so Alex gets none after adam, and the
        // special row's header is the star.
        assertEquals(Arrays.asList("★", "A", "", "Z"), headers);
        assertTrue(friends.getFriend("u_kim").isSpecial);
        // A bit-4 contact is hidden from getFriend and hasFriend but still found by hasBit4Friend.
        // Carl, with bit 0, is not a friend at all.
        assertNull(friends.getFriend("u_gone"));
        assertFalse(friends.hasFriend("u_gone"));
        assertFalse(friends.hasFriend("u_ask"));
        assertTrue(friends.hasBit4Friend("u_gone"));
    }

    @Test
    public void searchFromALaterPositionGivesTheNextUser() {
        ImServerSession session = new ImServerSession();
        // The nickname comes from a fresh account id without its first character, so only the two
        // accounts created here should match the search.
        String nick = "Pager" + ImServerSession.newAccount().substring(1);
        session.signUp(ImServerSession.newAccount(), nick, ImServerSession.pwd("contacts"));
        session.logOut();
        session.listen();
        // A second account with the same nickname gives the search two hits to page through.
        session.signUp(ImServerSession.newAccount(), nick, ImServerSession.pwd("contacts"));
        List<String> found = new ArrayList<>();
        session.core.getContactModule().put(this, new FriendActionListener() {
            @Override
            public void onFriendAdded(int hits, int next, int count, Friend f) {
                found.add(f.getUserName());
            }
        });
        // Each search has page size 1, and the test waits for that hit before starting the next
        // one. With start 0 then 1, the hits arrive in order.
        for (int start = 0; start < 2; start++) {
            FriendManager.searchContact(nick, start, 1);
            int want = start + 1;
            ImServerSession.await(() -> found.size() == want);
        }
        // Removing the listener keeps it from collecting events after this test ends.
        session.core.getContactModule().remove(this);
        assertNotEquals(found.get(0), found.get(1));
    }

    @Test
    public void contactDeletedBySyncLeavesTheList() {
        ImServerSession session = new ImServerSession();
        session.signUp(ImServerSession.newAccount(), "Anna", ImServerSession.pwd("contacts"));
        FriendManager friends = session.core.getFriendManager();
        friends.getFriendDao().insertOrReplaceInTx(Arrays.asList(friend("u_zoe", "Zoe", 1), friend("u_bob", "Bob", 1)));
        friends.dirty = true;
        assertEquals(2, friends.getCachedFriends().size());

        // The contact sync deletes Bob, as the server's delete list (opt 2) asks.
        session.core.getSyncModule().syncContacts(true, null, new ArrayList<>(Arrays.asList("u_bob")), new ArrayList<>(), 2);

        assertNull(friends.getFriend("u_bob"));
        // Nothing set dirty here, so the shorter list shows the sync itself updated the cache.
        assertEquals(1, friends.getCachedFriends().size());
    }
}
