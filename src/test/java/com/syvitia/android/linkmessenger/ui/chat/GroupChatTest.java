/*
 * Runs a group chat under Robolectric against the in-process server. newGroupChat walks from the
 * contacts tab through the group list, the kind chooser and the friend picker, and returns the
 * chat screen that opens for the new group. group looks a group up by its user name and gives null
 * while the group module does not know it. The first test sends texts and links, scrolls the
 * message list both ways, then goes through members, rename, pin, QR code and leaving. The second
 * turns both notification boxes off, checks they stay off after a new log-in, then sends a shared
 * sticker.
 */
package com.syvitia.android.linkmessenger.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.TestHost;
import com.syvitia.android.linkmessenger.ui.chat.group.CreateDiscussionGroupActivity;
import com.syvitia.android.linkmessenger.ui.chat.group.CreateDiscussionGroupSecondActivity;
import com.syvitia.android.linkmessenger.ui.chat.group.DiscussionGroupMembersActivity;
import com.syvitia.android.linkmessenger.ui.chat.group.DiscussionGroupQRCodeActivity;
import com.syvitia.android.linkmessenger.ui.chat.group.DiscussionGroupSettingActivity;
import com.syvitia.android.linkmessenger.ui.chat.group.DiscussionGroupSettingNameActivity;
import com.syvitia.android.linkmessenger.ui.chat.group.DiscussionMsgSetActivity;
import com.syvitia.android.linkmessenger.ui.contacts.People;
import com.syvitia.android.linkmessenger.ui.main.MainActivity;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.GroupInfo;
import com.syvitia.im.core.module.contact.helper.GroupSettingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A group chat from its creation out of chosen friends to leaving it, on the in-process server.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

    /**
     * The tests use a null result both ways: they wait for it to end after creating a group and
     * for it to appear after leaving one.
     */
    static GroupInfo group(String groupUserName) {
        return ImCoreProvider.getInstance().getGroupModule().getGroupByUserName(groupUserName);
    }

    /** From the contacts tab: the group chats, a new one, its kind, then the friends; its chat opens. */
    static Activity newGroupChat(String... friends) throws Exception {
        MainActivity main = (MainActivity) TestHost.startApp();
        TestHost.tap(main, R.id.rb_contact);
        TestHost.tap(main, R.id.rl_discuss);
        // Here follow is used to get the screen that the last tap opened; every screen in this
        // walk is reached that way.
        Activity groups = TestHost.follow(main);
        TestHost.tap(groups, R.id.iv_accept);
        Activity kinds = TestHost.follow(groups);
        // newGroupChat always picks the family_rl kind.
        TestHost.tap(kinds, R.id.family_rl);
        Activity choose = TestHost.follow(kinds);
        assertTrue(choose instanceof CreateDiscussionGroupActivity);
        ListView contacts = (ListView) choose.findViewById(R.id.all_contact).findViewById(R.id.lv_contact);
        for (String friend : friends) {
            // The contact list fills asynchronously, so each friend's row is awaited before the
            // click; a negative row means the friend is not listed yet.
            assertTrue("the friend is listed", TestHost.waitFor(() -> People.rowOf(contacts, friend) >= 0));
            int row = People.rowOf(contacts, friend);
            // performItemClick needs a view for the row, and a freshly made adapter view is
            // enough. The row index is passed as both position and id.
            contacts.performItemClick(contacts.getAdapter().getView(row, null, contacts), row, row);
        }
        TestHost.tap(choose, R.id.tv_right);
        Activity create = TestHost.follow(choose);
        assertTrue(create instanceof CreateDiscussionGroupSecondActivity);
        TestHost.tap(create, R.id.create_btn);
        // The second screen finishing is taken as the sign that the group was created; the chat it
        // starts is then followed.
        assertTrue("the group is created", TestHost.waitFor(() -> create.isFinishing()));
        Activity chat = TestHost.follow(create);
        assertTrue("its chat opens", chat instanceof ChatActivity);
        return chat;
    }

    @Test
    public void createSendMembersRenameSettingsQrCodeAndQuit() throws Exception {
        String[] friends = ChatPeople.befriend("5553001", "5553002", "5553003");
        Activity chat = newGroupChat(friends[0], friends[1]);
        // The chat is hosted as the fragment tagged chat_group_tag. Its groupId is the group user
        // name that every lookup below uses.
        ChatGroupFragment fragment = (ChatGroupFragment) ((ChatActivity) chat).getSupportFragmentManager()
                .findFragmentByTag("chat_group_tag");
        assertNotNull(fragment);
        String groupName = fragment.groupId;
        // The local group record can come later than the chat screen, so it is awaited before
        // anything is sent.
        assertTrue(TestHost.waitFor(() -> group(groupName) != null));

        OneToOneChatTest.sendText(chat, "Hello all");
        // A server message id above zero shows that the server accepted the text, not only that it
        // was stored locally.
        assertTrue("the text reaches the group", TestHost.waitFor(() -> {
            com.syvitia.im.core.dao.model.ChatMsg msg = OneToOneChatTest.withText(groupName, "Hello all");
            return msg != null && msg.getServerMsgID() != null && msg.getServerMsgID() > 0;
        }));

        // A link alone is a link row; scrolled up and down, rows are used again for other messages.
        String link = "http://127.0.0.1:8080/t.html";
        // Links and plain texts alternate, so scrolling has to turn link rows into plain rows and
        // back. The query suffixes keep each link text distinct for withText.
        for (String text : new String[]{link, "plain words", link + "?2", "more words", link + "?3"}) {
            OneToOneChatTest.sendText(chat, text);
            assertTrue("sent: " + text, OneToOneChatTest.waitLong(() -> OneToOneChatTest.withText(groupName, text) != null
                    && OneToOneChatTest.withText(groupName, text).getServerMsgID() > 0));
        }
        ListView rows = fragment.listView;
        // Each position, shifted by the header count, is selected and the looper idled, so the
        // list lays out and reuses rows at every step: first downward, then back up.
        for (int i = 0; i < fragment.messageAdapter.getCount(); i++) {
            rows.setSelection(i + rows.getHeaderViewsCount());
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        for (int i = fragment.messageAdapter.getCount() - 1; i >= 0; i--) {
            rows.setSelection(i + rows.getHeaderViewsCount());
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }

        TestHost.tap(chat, R.id.btn_title_bar_right);
        Activity settings = TestHost.follow(chat);
        assertTrue(settings instanceof DiscussionGroupSettingActivity);

        TestHost.tap(settings, R.id.tv_discussion_group_member_list);
        Activity members = TestHost.follow(settings);
        assertTrue(members instanceof DiscussionGroupMembersActivity);
        ListView memberList = (ListView) members.findViewById(R.id.lst_discussion_group_members);
        // The member list fills from the server, so its count is polled; three covers the two
        // friends and the creator.
        assertTrue("Bob, Carol and me are members", TestHost.waitFor(() -> memberList.getAdapter().getCount() >= 3));

        TestHost.tap(settings, R.id.chatroom_group_name);
        Activity rename = TestHost.follow(settings);
        assertTrue(rename instanceof DiscussionGroupSettingNameActivity);
        // An empty name and a name with square brackets are each refused with a toast before a
        // valid name is saved. The saved name is then awaited on the group record.
        TestHost.type(rename, R.id.edit_remark, "");
        TestHost.tap(rename, R.id.tv_right);
        assertEquals("Please enter a name.", ShadowToast.getTextOfLatestToast());
        TestHost.type(rename, R.id.edit_remark, "Lunch [x]");
        TestHost.tap(rename, R.id.tv_right);
        assertEquals("A name cannot contain text in square brackets [ ].", ShadowToast.getTextOfLatestToast());
        TestHost.type(rename, R.id.edit_remark, "Lunch");
        TestHost.tap(rename, R.id.tv_right);
        // The message adds the group's current name and any dialog text, so a failure shows what
        // the screen was left with.
        assertTrue("the group is renamed " + group(groupName).getGroupNickName() + OneToOneChatTest.dialogText(),
                OneToOneChatTest.waitLong(() -> "Lunch".equals(group(groupName).getGroupNickName())));

        CheckBox pin = (CheckBox) settings.findViewById(R.id.chkbox_pin);
        // The box is marked pressed before the click, as a touch would leave it. The pin is
        // checked on the group record straight away, with no wait.
        pin.setPressed(true);
        pin.performClick();
        assertTrue("and pinned", GroupSettingUtil.isTopChat(group(groupName)));

        TestHost.tap(settings, R.id.chatroom_qr_code);
        Activity qr = TestHost.follow(settings);
        assertTrue(qr instanceof DiscussionGroupQRCodeActivity);
        ImageView code = (ImageView) qr.findViewById(R.id.iv_qr);
        // The code is drawn asynchronously; a BitmapDrawable in the view shows it is there.
        assertTrue("its QR code shows", TestHost.waitFor(() -> code.getDrawable() instanceof BitmapDrawable));
        // Turned, the screen is made again from its saved state and still shows the code.
        ActivityController<DiscussionGroupQRCodeActivity> turned = Robolectric
                .buildActivity(DiscussionGroupQRCodeActivity.class, qr.getIntent()).setup().recreate();
        // This second QR screen is built from the same intent and recreated, which acts out a
        // rotation. Afterwards it is paused, stopped and destroyed in lifecycle order.
        ImageView turnedCode = (ImageView) turned.get().findViewById(R.id.iv_qr);
        assertTrue("and again when turned", TestHost.waitFor(() -> turnedCode.getDrawable() instanceof BitmapDrawable));
        turned.pause().stop().destroy();

        // The test steps back from the QR screen to settings before tapping quit.
        ChatPeople.back(qr, settings);
        TestHost.tap(settings, R.id.btn_group_setting_quit);
        // Leaving asks for confirmation in a dialog, and its OK button is clicked directly.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
        assertTrue("I leave the group",
                OneToOneChatTest.waitLong(() -> settings.isFinishing() && group(groupName) == null));
        // Once the group is left, the settings screen finishes with RESULT_OK for the chat that
        // opened it.
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(settings).getResultCode());
    }

    /** The group chat's settings, then its message notifications. */
    static Activity messageSettings(Activity chat) throws Exception {
        TestHost.tap(chat, R.id.btn_title_bar_right);
        Activity settings = TestHost.follow(chat);
        TestHost.tap(settings, R.id.rl_discussion_group_msg_set);
        Activity set = TestHost.follow(settings);
        assertTrue(set instanceof DiscussionMsgSetActivity);
        return set;
    }

    @Test
    public void messageSettingsAreKeptAfterLoggingInAgain() throws Exception {
        Activity chat = newGroupChat(ChatPeople.befriend("5553011", "5553012", "5553013"));
        String groupName = ((ChatGroupFragment) ((ChatActivity) chat).getSupportFragmentManager()
                .findFragmentByTag("chat_group_tag")).groupId;
        Activity set = messageSettings(chat);
        // The lower box first: its row shows only while notifications are on.
        for (int id : new int[]{R.id.chkbox_mute, R.id.chkbox_notice}) {
            CheckBox box = (CheckBox) set.findViewById(id);
            // Each tap shows a dialog while the change goes out. The box counts as settled only
            // once that dialog is gone and the box reads unchecked.
            OneToOneChatTest.touch(box);
            assertTrue("the group keeps the tap's setting", TestHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()
                    && !box.isChecked()));
        }
        // The same checks run twice: first in the same session, then after logging in again. So
        // the settings must come from stored state, not only from the screens already open.
        for (boolean loggedInAgain : new boolean[]{false, true}) {
            if (loggedInAgain) {
                ChatPeople.logIn("5553011");
            }
            // A new chat screen is launched for the group through its friend_name extra, and its
            // message settings are opened again.
            Activity again = messageSettings(TestHost.launch(ChatActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("friend_name", groupName)));
            assertFalse("notifications stay off", ((CheckBox) again.findViewById(R.id.chkbox_notice)).isChecked());
            assertFalse("and so does the box under them", ((CheckBox) again.findViewById(R.id.chkbox_mute)).isChecked());
        }

        // A sticker shared into the group goes out with its picture and md5.
        OneToOneChatTest.openSending(groupName, 6, "http://127.0.0.1:8080/smile.gif#sticker#0f0f", 0);
        assertTrue("the shared sticker is sent", OneToOneChatTest.waitLong(() -> OneToOneChatTest.sent(groupName, 6) != null));
        assertEquals("http://127.0.0.1:8080/smile.gif", OneToOneChatTest.sent(groupName, 6).getFilePath());
        assertEquals("0f0f", OneToOneChatTest.sent(groupName, 6).getMd5());
    }
}
