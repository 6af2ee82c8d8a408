/*
 * Signs up Boris and Vera, then Anna, on one ImServerSession, and has Anna create a group with
 * Boris, add Vera and rename it. Each answer reaches the test through the GroupListener registered
 * on GroupManager, which only appends to lists, and each step waits for its list to be non-empty
 * before reading the first entry. Boris then logs in, and the test waits until his sync has stored
 * the group with its new name and all three members.
 */
package com.syvitia.im.core.module.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvitia.android.im.msg.AddChatRoomMemberResponse;
import com.syvitia.im.core.api.ApiClient;
import com.syvitia.im.core.api.model.MemberReq;
import com.syvitia.im.core.api.model.base.StringBuff;
import com.syvitia.im.core.api.model.request.CreateGroupRequest;
import com.syvitia.im.core.callback.group.GroupListener;
import com.syvitia.im.core.command.ProtocolCommand;
import com.syvitia.im.core.dao.model.GroupInfo;
import com.syvitia.im.core.dao.model.GroupMemberInfo;
import com.syvitia.im.core.module.account.AccountFlowTest.ImServerSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Groups through the module the group screens use: a group is created with a member, another
 * member is added and the group is renamed; the answers come back through CCallJava and the group
 * syncs into the local tables.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GroupManagerTest {

    private static final String PWD = ImServerSession.pwd("groups");

    /**
     * Group user names from onGroupCreated; the first entry is the created room.
     */
    private final List<String> created = new ArrayList<>();
    private final List<AddChatRoomMemberResponse> added = new ArrayList<>();
    private final List<Integer> renamed = new ArrayList<>();

    private final GroupListener groupScreen = new GroupListener() {
        @Override
        public void onGroupCreated(String groupUserName) {
            created.add(groupUserName);
        }

        @Override
        public void onGroupMembersAdded(AddChatRoomMemberResponse response) {
            added.add(response);
        }

        @Override
        public void onGroupTopicModified(int resultCode, String groupUserName, String topic, String latestEditTime) {
            renamed.add(resultCode);
        }
    };

    /**
     * Calls listen, signs up, reads the assigned user name and logs out, so the next account can
     * sign up on the same session.
     */
    private static String signUp(ImServerSession session, String account, String nickName) {
        session.listen();
        session.signUp(account, nickName, PWD);
        String userName = session.core.getAccountModule().getUserName();
        session.logOut();
        return userName;
    }

    /**
     * Reads the member rows for the group's id from the local tables, so the result shows only
     * what has been stored so far.
     */
    private static List<String> members(ImServerSession session, GroupInfo group) {
        List<String> names = new ArrayList<>();
        for (GroupMemberInfo m : session.core.getGroupManager().getGroupMembers(group.getGroupId())) {
            names.add(m.getUserName());
        }
        return names;
    }

    @Test
    public void groupCreatedWithMembersAndRenamed() {
        ImServerSession session = new ImServerSession();
        String borisAccount = ImServerSession.newAccount();
        String boris = signUp(session, borisAccount, "Boris");
        String vera = signUp(session, ImServerSession.newAccount(), "Vera");
        String annaAccount = ImServerSession.newAccount();
        session.listen();
        session.signUp(annaAccount, "Anna", PWD);
        String anna = session.core.getAccountModule().getUserName();
        GroupManager groups = session.core.getGroupManager();
        groups.putEntity(this, groupScreen);

        // As the create-group screen sends it: the name and the chosen members.
        MemberReq member = new MemberReq();
        // The member is given both by user name and by account string; MemberCount is set to the
        // array's length, 1.
        member.MemberName = StringBuff.newString(boris);
        member.Mobile = StringBuff.newString(borisAccount);
        CreateGroupRequest request = new CreateGroupRequest();
        // IntroDuce carries the text the group later shows as its nickname.
        request.IntroDuce = StringBuff.newString("Hikers");
        request.MemberCount = 1;
        request.MemberList = new MemberReq[]{member};
        request.GroupType = 1;
        // A 0 here covers only the sending; the created room arrives later through
        // ContactRequestCallback and the listener.
        assertEquals(0, ApiClient.getInstance().sendRequest(ProtocolCommand.createGroupCommand, request,
                new ContactRequestCallback(groups)));
        ImServerSession.await(() -> !created.isEmpty());
        String room = created.get(0);
        // The group row is read right after onGroupCreated fired, with no further wait.
        GroupInfo group = groups.getGroupByUserName(room);
        assertEquals("Hikers", group.getGroupNickName());

        // Adds Vera by her user name; the answer comes back through onGroupMembersAdded.
        GroupManager.addGroupMembers(room, new String[]{vera});
        ImServerSession.await(() -> !added.isEmpty());
        assertEquals(0, added.get(0).nRetCode);
        // Vera is in the local member table once the add answer has arrived.
        assertTrue(members(session, group).contains(vera));

        GroupManager.modifyGroupTopic(room, "Lake hikers");
        ImServerSession.await(() -> !renamed.isEmpty());
        assertEquals(Integer.valueOf(0), renamed.get(0));
        session.logOut();

        // The group, its new name and all its members reach the other members with their next
        // log-in's sync.
        session.listen();
        // Boris logs in on the same session. The GroupInfo read during Anna's session is reused
        // only for its group id in members().
        assertEquals(0, session.logIn(borisAccount, PWD));
        // Waits for both the group row and its new name.
        ImServerSession.await(() -> session.core.getGroupManager().getGroupByUserName(room) != null
                && "Lake hikers".equals(session.core.getGroupManager().getGroupByUserName(room).getGroupNickName()));
        // containsAll, so extra members would not fail the check; the wait ends only when Anna,
        // Boris and Vera are all stored.
        ImServerSession.await(() -> members(session, group).containsAll(Arrays.asList(anna, boris, vera)));
    }
}
