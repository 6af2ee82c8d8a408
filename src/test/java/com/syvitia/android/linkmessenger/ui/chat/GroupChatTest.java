package com.syvitia.android.linkmessenger.ui.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.TestHost;
import com.syvitia.android.linkmessenger.model.PhoneFriendParcelable;
import com.syvitia.android.linkmessenger.ui.chat.group.CreateDiscussionGroupSecondActivity;
import com.syvitia.android.linkmessenger.ui.chat.group.DiscussionGroupMembersActivity;
import com.syvitia.android.linkmessenger.ui.chat.group.DiscussionGroupQRCodeActivity;
import com.syvitia.android.linkmessenger.ui.chat.group.DiscussionGroupSettingActivity;
import com.syvitia.android.linkmessenger.ui.chat.group.DiscussionGroupSettingNameActivity;
import com.syvitia.android.linkmessenger.ui.contacts.People;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.GroupInfo;
import com.syvitia.im.core.module.contact.helper.GroupSettingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A group chat from its creation out of chosen friends to leaving it, on the in-process server.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

    static GroupInfo group(String groupUserName) {
        return ImCoreProvider.getInstance().getGroupModule().getGroupByUserName(groupUserName);
    }

    @Test
    public void createSendMembersRenameSettingsQrCodeAndQuit() throws Exception {
        String[] friends = ChatPeople.befriend("5553001", "5553002", "5553003");
        String bob = friends[0];
        String carol = friends[1];

        // The friends chosen on the screen before.
        ArrayList<PhoneFriendParcelable> chosen = new ArrayList<>();
        for (String friend : new String[]{bob, carol}) {
            chosen.add(PhoneFriendParcelable.getPhoneFriendSerializable(
                    CoreManager2.getInstance().getContactModule().getCachedFriend(friend)));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateDiscussionGroupSecondActivity.class);
        intent.putParcelableArrayListExtra("extrs_selectedcontact_list", chosen);
        Activity create = TestHost.launch(CreateDiscussionGroupSecondActivity.class, intent);
        TestHost.tap(create, R.id.create_btn);
        assertTrue("the group is created", TestHost.waitFor(() -> create.isFinishing()));
        Activity chat = TestHost.follow(create);
        assertTrue("its chat opens", chat instanceof ChatActivity);
        ChatGroupFragment fragment = (ChatGroupFragment) ((ChatActivity) chat).getSupportFragmentManager()
                .findFragmentByTag("chat_group_tag");
        assertNotNull(fragment);
        String groupName = fragment.groupId;
        assertTrue(TestHost.waitFor(() -> group(groupName) != null));

        OneToOneChatTest.sendText(chat, "Hello all");
        assertTrue("the text reaches the group", TestHost.waitFor(() -> {
            com.syvitia.im.core.dao.model.ChatMsg msg = OneToOneChatTest.withText(groupName, "Hello all");
            return msg != null && msg.getServerMsgID() != null && msg.getServerMsgID() > 0;
        }));

        TestHost.tap(chat, R.id.btn_title_bar_right);
        Activity settings = TestHost.follow(chat);
        assertTrue(settings instanceof DiscussionGroupSettingActivity);

        TestHost.tap(settings, R.id.tv_discussion_group_member_list);
        Activity members = TestHost.follow(settings);
        assertTrue(members instanceof DiscussionGroupMembersActivity);
        ListView memberList = (ListView) members.findViewById(R.id.lst_discussion_group_members);
        assertTrue("Bob, Carol and me are members", TestHost.waitFor(() -> memberList.getAdapter().getCount() >= 3));

        TestHost.tap(settings, R.id.chatroom_group_name);
        Activity rename = TestHost.follow(settings);
        assertTrue(rename instanceof DiscussionGroupSettingNameActivity);
        TestHost.type(rename, R.id.edit_remark, "Lunch");
        TestHost.tap(rename, R.id.tv_right);
        assertTrue("the group is renamed " + group(groupName).getGroupNickName() + OneToOneChatTest.dialogText(),
                OneToOneChatTest.waitLong(() -> "Lunch".equals(group(groupName).getGroupNickName())));

        CheckBox pin = (CheckBox) settings.findViewById(R.id.chkbox_pin);
        pin.setPressed(true);
        pin.performClick();
        assertTrue("and pinned", GroupSettingUtil.isTopChat(group(groupName)));

        TestHost.tap(settings, R.id.chatroom_qr_code);
        Activity qr = TestHost.follow(settings);
        assertTrue(qr instanceof DiscussionGroupQRCodeActivity);
        ImageView code = (ImageView) qr.findViewById(R.id.iv_qr);
        assertTrue("its QR code shows", TestHost.waitFor(() -> code.getDrawable() instanceof BitmapDrawable));

        ChatPeople.back(qr, settings);
        TestHost.tap(settings, R.id.btn_group_setting_quit);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
        assertTrue("I leave the group",
                OneToOneChatTest.waitLong(() -> settings.isFinishing() && group(groupName) == null));
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(settings).getResultCode());
    }
}
