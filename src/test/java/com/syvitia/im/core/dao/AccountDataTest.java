/*
 * Writes account, contact and chat rows through newly opened DAO masters, closes the helpers, and
 * reopens the same files to read the rows back. The reading sessions use IdentityScopeType.None,
 * so each load builds new objects from the rows. The first test also follows the relations from an
 * account to its help info and settings, checks the unique index on settings, and calls the
 * entity's own update and delete. The second test builds a message DAO by hand for a per-chat
 * table.
 */
package com.syvitia.im.core.dao;

import static com.syvitia.im.core.dao.DaoMastersTest.dbPath;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.syvitia.im.core.dao.model.AccountHelpInfo;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.AccountSetting;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.GroupKeyInfo;

import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * An account's data written through the DAOs is read back from the database file by a new
 * session, including the relations that the entities load through their session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccountDataTest {

    @Test
    public void accountWithItsHelpInfoAndSettingsIsReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        // dbPath puts the file in a subfolder of the app's database directory and creates that
        // folder if it is missing.
        AccountDaoMaster.AccountDevOpenHelper helper =
                new AccountDaoMaster.AccountDevOpenHelper(context, dbPath("account_sys.db"), null);
        AccountDaoMaster master = new AccountDaoMaster(helper.getWritableDatabase());
        AccountDaoSession session = master.newSession();
        // The first argument matches the account's key. The read-back below relies on that link to
        // return user id 42 and key-1.
        session.accountHelpInfoDao.insert(new AccountHelpInfo("alice", "key-1", 42, "+100200", "pw", 1));
        AccountInfo alice = new AccountInfo("alice");
        alice.setNickName("Alice");
        session.accountInfoDao.insert(alice);
        session.accountSettingDao.insert(new AccountSetting(null, "no_disturb_begin", "alice", "1320"));
        session.accountSettingDao.insert(new AccountSetting(null, "no_disturb_end", "alice", "420"));
        // This setting belongs to another user, so the later size check of 2 proves the list is
        // filtered by user name.
        session.accountSettingDao.insert(new AccountSetting(null, "no_disturb_begin", "bob", "0"));
        // Closing the helper ends this connection, so everything read below must come from the
        // file.
        helper.close();

        helper = new AccountDaoMaster.AccountDevOpenHelper(context, dbPath("account_sys.db"), null);
        // With no identity scope, each load creates fresh objects instead of returning instances
        // held in memory.
        session = new AccountDaoMaster(helper.getWritableDatabase()).newSession(IdentityScopeType.None);
        AccountInfo read = session.accountInfoDao.load("alice");
        assertEquals("Alice", read.getNickName());
        AccountHelpInfo helpInfo = read.getAccountHelpInfo();
        assertEquals(42, helpInfo.getUserId().intValue());
        assertEquals("key-1", helpInfo.getSessionKey());
        // Exactly two settings, the begin and the end for this account, and not the other user's
        // row.
        List<AccountSetting> settings = read.getAccountSettingList();
        assertEquals(2, settings.size());
        for (AccountSetting setting : settings) {
            assertEquals("alice", setting.getUserName());
        }

        // A second setting under the same key and user is refused by the unique index.
        boolean refused = false;
        // This insert uses the same key and user as an existing row, so it must throw; any
        // RuntimeException counts as the refusal.
        try {
            session.accountSettingDao.insert(new AccountSetting(null, "no_disturb_end", "alice", "0"));
        } catch (RuntimeException e) {
            refused = true;
        }
        assertTrue(refused);

        // update and delete on the entity itself work because it was loaded through a session,
        // which attaches the entity to its DAO.
        read.setNickName("Alice B");
        read.update();
        read.delete();
        assertNull(session.accountInfoDao.load("alice"));
        helper.close();
    }

    @Test
    public void contactsAndMessagesOfTheAccountAreReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        DaoMaster.DevOpenHelper mainHelper = new DaoMaster.DevOpenHelper(context, dbPath("account_main.db"), null);
        ContactDaoSession contacts = new DaoMaster(mainHelper.getWritableDatabase()).newSession();
        Friend friend = new Friend("bob");
        friend.setNickName("Bob");
        friend.setRemark("colleague");
        contacts.friendDao.insert(friend);
        // Stored with room id 7 and current member key 5, the two values the query below reads
        // back.
        contacts.groupKeyInfoDao.insert(new GroupKeyInfo(null, 7L, 1, 3L, 5L, 2L, 0, 0L));

        ChatDaoMaster.ChatDevOpenHelper chatHelper = new ChatDaoMaster.ChatDevOpenHelper(context, dbPath("account_chat.db"), null);
        SQLiteDatabase chatDb = chatHelper.getWritableDatabase();
        // Each chat keeps its messages in a table of its own, with a DAO built for that table.
        ChatMsgDao.createTable(chatDb, true, "CHAT_MSG_bob");
        ChatDaoSession chatSession = new ChatDaoMaster(chatDb).newSession();
        // The raw cast satisfies the constructor's generic class parameter.
        DaoConfig config = new DaoConfig(chatDb, (Class) ChatMsgDao.class);
        // A config built by hand needs its identity scope set, and None leaves it without an
        // entity cache.
        config.initIdentityScope(IdentityScopeType.None);
        ChatMsgDao bobMessages = new ChatMsgDao(config, chatSession);
        ChatMsg msg = new ChatMsg();
        msg.setClientMsgID("c-1");
        msg.setChatFriend("bob");
        msg.setContent("hello");
        msg.setTimeStamp(1000L);
        msg.setStatus(5);
        bobMessages.insert(msg);
        // Both helpers are closed before reopening, so the reads that follow come from the files.
        mainHelper.close();
        chatHelper.close();

        mainHelper = new DaoMaster.DevOpenHelper(context, dbPath("account_main.db"), null);
        contacts = new DaoMaster(mainHelper.getWritableDatabase()).newSession(IdentityScopeType.None);
        Friend readFriend = contacts.friendDao.load("bob");
        assertEquals("Bob", readFriend.getNickName());
        assertEquals("colleague", readFriend.getRemark());
        // unique() returns null when nothing matches and throws on more than one match, so this
        // also checks there is exactly one row for room 7.
        GroupKeyInfo key = (GroupKeyInfo) contacts.groupKeyInfoDao.queryBuilder()
                .where(GroupKeyInfoDao.Properties.RoomId.eq(7L)).unique();
        assertEquals(5L, key.getCurMemberKey().longValue());
        mainHelper.close();

        chatHelper = new ChatDaoMaster.ChatDevOpenHelper(context, dbPath("account_chat.db"), null);
        chatDb = chatHelper.getWritableDatabase();
        // Called again on the reopened file with the same arguments as before. The stored row
        // survives it, as the count of 1 below shows.
        ChatMsgDao.createTable(chatDb, true, "CHAT_MSG_bob");
        config = new DaoConfig(chatDb, (Class) ChatMsgDao.class);
        config.initIdentityScope(IdentityScopeType.None);
        bobMessages = new ChatMsgDao(config, new ChatDaoMaster(chatDb).newSession());
        List<ChatMsg> messages = bobMessages.loadAll();
        assertEquals(1, messages.size());
        assertEquals("hello", messages.get(0).getContent());
        assertEquals("c-1", messages.get(0).getClientMsgID());
        chatHelper.close();
    }
}
