/*
 * Checks the main screen of a logged-in account: the four bottom tabs switch their fragments, and
 * the chats tab lists conversations loaded from the core. In the first test the tab ids are listed
 * in the same order as MainActivity.TAB_TAGS and currentTab, so index i matches all three. The
 * second test has two friends each send one text through the chat module, waits until each message
 * has a server id, then logs in as the receiver and reads the conversation list.
 */
package com.syvitia.android.linkmessenger.ui.main;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.TestHost;
import com.syvitia.android.linkmessenger.ui.chat.ChatPeople;
import com.syvitia.android.linkmessenger.ui.contacts.People;
import com.syvitia.android.linkmessenger.ui.login.SignUpTest;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.module.chat.util.ChatFileNameBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    @Test
    public void tabsOpenAndSwitch() throws Exception {
        SignUpTest.signUp("5550104", "secret12");
        // signUp leaves the account logged in, so startApp opens MainActivity directly and the
        // cast holds.
        MainActivity main = (MainActivity) TestHost.startApp();
        int[] tabs = { R.id.rb_message, R.id.rb_contact, R.id.rb_moment, R.id.rb_setting };
        for (int i = 0; i < tabs.length; i++) {
            TestHost.tap(main, tabs[i]);
            assertEquals(i, main.currentTab);
            assertTrue(((RadioButton) main.findViewById(tabs[i])).isChecked());
            Fragment shown = main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_TAGS[i]);
            assertNotNull("tab " + i + " has its screen", shown);
            assertFalse(shown.isHidden());
            // Only tabs already opened are checked, since their fragments have been added and
            // findFragmentByTag finds them.
            for (int j = 0; j < i; j++) {
                assertTrue("the other tabs are hidden",
                        main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_TAGS[j]).isHidden());
            }
        }
        // From the last tab, tapping the message area brings back tab 0.
        TestHost.tap(main, R.id.rl_message);
        assertEquals(0, main.currentTab);
    }

    @Test
    public void chatsTabShowsTheChatsOnceLoaded() throws Exception {
        // friends is indexed in step with numbers below, so its entries must be for 5550114 and
        // 5550115 in that order.
        String[] friends = ChatPeople.befriend("5550113", "5550114", "5550115");
        String me = People.me();
        String[] numbers = { "5550114", "5550115" };
        for (int i = 0; i < friends.length; i++) {
            String friend = friends[i];
            String text = "Hello from " + numbers[i];
            ChatPeople.logIn(numbers[i]);
            long now = System.currentTimeMillis();
            // The message time is passed in seconds (now / 1000), while the client message id is
            // built from the same instant in milliseconds.
            CoreManager2.getInstance().getChatModule().sendTextMsg(friend, me, text, 1, 1, 0, now / 1000,
                    ChatFileNameBuilder.buildClientMsgId("IGG_TEXT", friend, me, now), null, false);
            assertTrue("the message reaches the server", TestHost.waitFor(() -> {
                // A message counts as delivered once its row, among up to 50 read for me, has a
                // positive server message id; the text alone is not enough.
                for (ChatMsg msg : ImCoreProvider.getInstance().getChatDao().getMsgsBefore(me, 0L, 50)) {
                    if (text.equals(msg.getContent()) && msg.getServerMsgID() != null && msg.getServerMsgID() > 0) {
                        return true;
                    }
                }
                return false;
            }));
        }

        MainActivity main = ChatPeople.logIn("5550113");
        TestHost.tap(main, R.id.rb_message);
        View chats = main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_TAGS[0]).getView();
        ListView list = (ListView) chats.findViewById(R.id.lst_conversation_friend);
        // The count reaches 2 only after the chats load, so it is awaited before the loading bar
        // is checked.
        assertTrue("both chats are listed", TestHost.waitFor(() -> list.getAdapter().getCount() == 2));
        assertEquals("the loading bar is gone", View.GONE, chats.findViewById(R.id.load_state_bar).getVisibility());
        String shown = "";
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Every sign-up uses the name Ann, so both rows show it; contents are gathered in one
            // string because the row order isn't asserted.
            assertEquals("Ann", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
            shown += ((TextView) row.findViewById(R.id.tv_content)).getText() + ";";
        }
        assertTrue(shown, shown.contains("Hello from 5550114") && shown.contains("Hello from 5550115"));
    }
}
