/*
 * Collects the members and name for a new group and sends the create request. `start` passes the
 * chosen contacts and a group type, and `onCreate` reads them into `selectedMembers`. It then
 * appends the user's own entry and two placeholder entries that the grid draws as add and remove
 * buttons. Edits come back through `onActivityResult` (new members, new name) and `onItemClick`
 * (removals), and each calls `updateGroupName` until the user sets a name by hand. The create
 * button builds a `CreateGroupRequest` from every entry before the last three. The presenter then
 * calls back `onGroupCreateSuccess`, `onCreateGroupResult` or `removeUnregisteredMembers`.
 */
package com.syvitia.android.linkmessenger.ui.chat.group;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter.DiscussMemberAdapter;
import com.syvitia.android.linkmessenger.global.ErrorHandler;
import com.syvitia.android.linkmessenger.model.PhoneFriendParcelable;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.chat.floating.ChatModeManager;
import com.syvitia.android.linkmessenger.ui.chat.group.presenter.CreateGroupPresenter;
import com.syvitia.android.linkmessenger.ui.chat.group.presenter.impl.DiscussionGroupPresenterImpl;
import com.syvitia.android.linkmessenger.ui.profile.ProfileNavigator;
import com.syvitia.android.linkmessenger.ui.widget.NoScrollGridView;
import com.syvitia.android.linkmessenger.ui.widget.OfficeTextView;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.android.linkmessenger.utils.ToastUtils;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.api.ApiClient;
import com.syvitia.im.core.api.model.MemberReq;
import com.syvitia.im.core.api.model.MemberResp;
import com.syvitia.im.core.api.model.base.StringBuff;
import com.syvitia.im.core.api.model.request.CreateGroupRequest;
import com.syvitia.im.core.api.model.response.CreateGroupResponse;
import com.syvitia.im.core.command.ProtocolCommand;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.module.contact.ContactRequestCallback;
import com.syvitia.im.core.module.contact.GroupManager;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.libstatistics.StatisticsAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the title bar's click listener, the member grid's item listener and the presenter's
 * create-group callback, so all three kinds of event land on this one instance.
 */
public class CreateDiscussionGroupSecondActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, CreateGroupPresenter.CreateGroupCallback {

    /**
     * 标题栏
     */
    private ImageView titleBarBack;
    private OfficeTextView titleBarTitle;
    private TextView createButton;
    private final int defaultGroupType = 1;
    /**
     * 群类型
     */
    int groupType;
    private GridView memberGrid;
    private DiscussMemberAdapter memberAdapter;
    /**
     * Kept in the layout [other members..., own entry, add placeholder, remove placeholder] once
     * onCreate finishes. Code below relies on the last three positions being fixed: size()-3 is
     * the user, size()-2 the add button and size()-1 the remove button.
     */
    List<PhoneFriendParcelable> selectedMembers = new ArrayList();
    TextView groupNameView;
    /**
     * Set from the name editor's result, and once true, updateGroupName stops replacing the name
     * so a typed name survives later member changes.
     */
    private boolean groupNameUpdated = false;
    /**
     * Reused across calls: each rebuild clears it before appending, so the default name never
     * stacks on an earlier one.
     */
    private StringBuffer groupNameBuilder = new StringBuffer();
    /**
     * Counts how many member names were appended to the default discussion name; used only to
     * decide whether a trailing separator must be cut.
     */
    private int len = 0;
    /**
     * Read when the activity object is built, before onCreate; its nickname fills the type 1, 2
     * and 3 default names.
     */
    private AccountInfo currentAccount = CoreManager2.getInstance().getCurrentAccount();

    @Override
    protected final Presenter createPresenter() {
        return new DiscussionGroupPresenterImpl(this);
    }

    /**
     * The member list is put into the bundle only when it has entries, so an empty or null list
     * reaches onCreate as a missing extra, which onCreate treats the same as no selection.
     */
    public static void start(Context context, int type, ArrayList<PhoneFriendParcelable> members) {
        Intent intent = new Intent();
        intent.setClass(context, CreateDiscussionGroupSecondActivity.class);
        Bundle bb = new Bundle();
        if (members != null && members.size() > 0) {
            bb.putParcelableArrayList("extrs_selectedcontact_list", members);
        }
        bb.putInt("extrs_create_group_type", type);
        intent.putExtras(bb);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group_chat_second);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getInt returns 0 when the key is absent, and 0 falls through to the
            // discussion-name branch below.
            groupType = extras.getInt("extrs_create_group_type");
            selectedMembers.clear();
            List<PhoneFriendParcelable> membersList = extras.getParcelableArrayList("extrs_selectedcontact_list");
            if (membersList != null && membersList.size() > 0) {
                selectedMembers.addAll(membersList);
            }
        }
        // Types 1, 2 and 3 each format their own string resource with the user's nickname. Any
        // other type builds the name from the selected members' nicknames instead.
        if (groupType == 1) {
            // 设置群名默认值
            groupNameBuilder.append(String.format(getString(R.string.groupchat_created_chatname_txt_family), currentAccount.getNickName()));
        } else if (groupType == 2) {
            groupNameBuilder.append(String.format(getString(R.string.groupchat_created_chatname_txt_colleague), currentAccount.getNickName()));
        } else if (groupType == 3) {
            groupNameBuilder.append(String.format(getString(R.string.groupchat_created_chatname_txt_classmate), currentAccount.getNickName()));
        } else {
            // 讨论组名处理
            if (selectedMembers != null && selectedMembers.size() > 0) {
                // At this point the list holds only the passed-in members, because the user and
                // the two buttons are added further down. The loop appends at most three names:
                // len reaches 3 on the third name and the check after appending breaks.
                len = 0;
                for (PhoneFriendParcelable friend : selectedMembers) {
                    len++;
                    groupNameBuilder.append(friend.nickName).append(", ");
                    if (len > 2) {
                        break;
                    }
                }
                if (len > 0) {
                    // Removes the last comma and leaves its trailing space for trim() to drop. For
                    // example, with A, B, C, D the loop gives "A, B, C, ", this gives "A, B, C "
                    // and trim gives "A, B, C".
                    groupNameBuilder.deleteCharAt(groupNameBuilder.length() - 2);
                }
            }
        }
        groupNameView = (TextView) findViewById(R.id.the_name);
        memberGrid = (NoScrollGridView) findViewById(R.id.grd_members);
        createButton = (TextView) findViewById(R.id.create_btn);
        // 设置成员列表
        memberAdapter = new DiscussMemberAdapter(this);
        memberGrid.setOnItemClickListener(this);
        memberGrid.setAdapter(memberAdapter);
        // 添加自己
        AccountInfo myInfo = CoreManager2.getInstance().getAccountModule().getAccountInfo();
        // The user's own entry is built from the account module and appended after the passed
        // members, so it sits just before the two button placeholders.
        PhoneFriendParcelable me = new PhoneFriendParcelable();
        me.userName = myInfo.getUserName();
        me.nickName = myInfo.getNickName();
        me.pcSmallImgUrl = myInfo.getPcSmallHeadImgUrl();
        selectedMembers.add(me);
        // 末尾两个空项对应（＋、－）按钮
        PhoneFriendParcelable addMemberFriend = new PhoneFriendParcelable();
        PhoneFriendParcelable removeMemberFriend = new PhoneFriendParcelable();
        // Two empty entries carry no userName; the adapter shows them as the add and remove
        // buttons, and onItemClick tells them apart only by their position at the end of the list.
        selectedMembers.add(selectedMembers.size(), addMemberFriend);
        selectedMembers.add(selectedMembers.size(), removeMemberFriend);
        memberAdapter.clearData();
        memberAdapter.setData(selectedMembers);
        memberAdapter.notifyDataSetChanged();

        // 设置群名
        groupNameView.setText(ContactNameUtil.stripBrackets(groupNameBuilder.toString().trim()));
        // The name field opens the name editor with request code 1; onActivityResult matches that
        // code to take back the new name and the updated flag.
        setTitle(R.string.group_dialog_txt_type_chatroom);
        groupNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsAgent.getInstance().onEvent("01000005");
                Intent intent = new Intent(CreateDiscussionGroupSecondActivity.this, ModifiGroupNameActivity.class);
                intent.putExtra("group_name", groupNameView.getText().toString());
                startActivityForResult(intent, 1);
            }
        });
        // 标题栏
        titleBarBack = (ImageView) findViewById(R.id.title_bar_back);
        // The title bar shows a left-hand cancel text instead of the back image;
        // setTitleBarBackClickListener routes its taps to onClick, which asks for confirmation
        // before closing.
        titleBarBack.setVisibility(View.GONE);
        titleBarTitle = (OfficeTextView) findViewById(R.id.title_bar_title_left);
        titleBarTitle.setText(R.string.btn_cancel);
        titleBarTitle.setVisibility(View.VISIBLE);
        setTitleBarBackClickListener(this);
        // 创建群
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatisticsAgent.getInstance().onEvent("01000009");
                // size()-2 counts real people, including the user. It must exceed 1, so at least
                // one other member is needed. With exactly one other member (size 4), if that
                // contact at index 0 is a known friend, the existing one-to-one chat opens instead
                // of a group being created.
                if (selectedMembers.size() - 2 > 1) {
                    if (selectedMembers.size() - 2 == 2) {
                        String userName = selectedMembers.get(0).userName;
                        if (((CreateGroupPresenter) getPresenter()).getFriend(userName) != null) {
                            ChatModeManager.getInstance().openChat(CreateDiscussionGroupSecondActivity.this, userName);
                            finish();
                            return;
                        }
                    }
                    showWaitDialog(getString(R.string.group_create_msg_progress), true);
                    // Index range 0..size()-4 skips the user and the two buttons. With two other
                    // members the list has five entries and size is 2, so the user is never sent
                    // in the member list.
                    int size = selectedMembers.size() - 3;//不包含自己和（＋、－）按钮
                    String[] memberNames = new String[size];
                    String[] memberTel = new String[size];
                    boolean hasPhoneContact = false;
                    for (int i = 0; i < selectedMembers.size() - 3; i++) {
                        PhoneFriendParcelable mem = selectedMembers.get(i);
                        // Friend entries send their userName as the member name with an empty
                        // mobile. Every other contact type sends its nickname as the name and its
                        // userName in the mobile slot, and a phone contact also sets
                        // hasPhoneContact for the statistics event below.
                        if (mem.contactType == PhoneFriendParcelable.CONTACT_TYPE_FRIEND) {
                            memberNames[i] = mem.userName;
                            memberTel[i] = "";
                        } else {
                            memberNames[i] = mem.nickName;
                            memberTel[i] = mem.userName;
                            if (mem.contactType == PhoneFriendParcelable.CONTACT_TYPE_PHONE) {
                                hasPhoneContact = true;
                            }
                        }
                    }
                    // With no network the wait dialog shown above is closed at once and no request
                    // is sent; the statistics event below still fires either way.
                    if (isNetworkAvailable(true)) {
                        GroupManager module = CoreManager2.getInstance().getGroupManager();
                        String groupName = groupNameView.getText().toString();
                        int intrTag = groupType;
                        // Both arrays are sized from the same count, so this check passes whenever
                        // there is at least one other member, which the size test above already
                        // ensures.
                        if (memberNames.length != 0 && memberTel.length != 0 && memberNames.length == memberTel.length) {
                            MemberReq[] memberList = new MemberReq[memberNames.length];
                            for (int i = 0; i < memberNames.length; i++) {
                                MemberReq req = new MemberReq();
                                req.MemberName = StringBuff.newString(memberNames[i]);
                                req.Mobile = StringBuff.newString(memberTel[i]);
                                memberList[i] = req;
                            }
                            CreateGroupRequest request = new CreateGroupRequest();
                            request.IntroDuce = StringBuff.newString(groupName);
                            request.MemberCount = memberNames.length;
                            request.MemberList = memberList;
                            request.GroupType = intrTag;
                            // The group type is sent as GroupType, the name as IntroDuce and the
                            // member array with its count. The reply goes to a
                            // ContactRequestCallback built around the group manager.
                            int errorCode = ApiClient.getInstance().sendRequest(ProtocolCommand.createGroupCommand, request, new ContactRequestCallback(module));
                            // A non-zero send code means the request did not go out. A response
                            // carrying that code is built and passed to notifyGroupCreated, so a
                            // local send failure is reported through the group manager like a
                            // server reply.
                            if (errorCode != 0) {
                                CreateGroupResponse stResponseCreateChatRoom = new CreateGroupResponse();
                                stResponseCreateChatRoom.nRetCode = errorCode;
                                module.notifyGroupCreated(stResponseCreateChatRoom);
                            }
                        }
                    } else {
                        showWaitDialog(null, false);
                    }
                    if (hasPhoneContact) {
                        StatisticsAgent.getInstance().onEvent("01001005");
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the default name after the member list changes, but only while the user has not
     * typed a name. For discussion groups it takes up to three names from the entries before the
     * user, so the button placeholders and the user never appear in the name.
     */
    private void updateGroupName () {
        if (!groupNameUpdated) {
            if (selectedMembers != null && selectedMembers.size() > 0) {
                len = 0;
                if (groupType == 1) {
                    groupNameBuilder.setLength(0);
                    groupNameBuilder.append(String.format(getString(R.string.groupchat_created_chatname_txt_family), currentAccount.getNickName()));
                } else if (groupType == 2) {
                    groupNameBuilder.setLength(0);
                    groupNameBuilder.append(String.format(getString(R.string.groupchat_created_chatname_txt_colleague), currentAccount.getNickName()));
                } else if (groupType == 3) {
                    groupNameBuilder.setLength(0);
                    groupNameBuilder.append(String.format(getString(R.string.groupchat_created_chatname_txt_classmate), currentAccount.getNickName()));
                } else {
                    groupNameBuilder.delete(0, groupNameBuilder.length());
                    // Unlike onCreate, each nickname passes through stripBrackets before it is
                    // appended, and the loop stops after index 2. For example, members X and Y
                    // give "X, Y, ", then "X, Y " after deleteCharAt.
                    for (int i = 0; i < selectedMembers.size() -3; i++) {
                        PhoneFriendParcelable friend = selectedMembers.get(i);
                        len++;
                        groupNameBuilder.append(ContactNameUtil.stripBrackets(friend.nickName)).append(", ");
                        if (i == 2) {
                            break;
                        }
                    }
                    if (len > 0) {
                        groupNameBuilder.deleteCharAt(groupNameBuilder.length() - 2);
                    }
                }
            }
            // If every other member was removed from a discussion group, the builder is empty and
            // the field is cleared rather than keeping a stale name.
            if (groupNameBuilder.length() > 0) {
                groupNameView.setText(groupNameBuilder.toString().trim());
            } else {
                groupNameView.setText("");
            }
        }
    }

    /**
     * Only ACTION_DOWN is checked against the member grid's on-screen rectangle. A press outside
     * it turns off the adapter's delete mode, and the event then goes through the normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            boolean superDispatched = false;
            int[] location = new int[2];
            memberGrid.getLocationOnScreen(location);
            int left = location[0];
            int top = location[1];
            int borderRight = left + memberGrid.getWidth();
            int borderBottom = top + memberGrid.getHeight();
            float x = ev.getX();
            float y = ev.getY();
            //点击成员网格以外的地方时退出删除状态
            superDispatched = !(x < left || x > borderRight || y < top || y > borderBottom);
            if (!superDispatched) {
                memberAdapter.isDeleteMode = false;
                memberAdapter.notifyDataSetChanged();
            }
            return super.dispatchTouchEvent(ev);
        } else {
            // Events other than ACTION_DOWN go straight to the window, and the activity's
            // onTouchEvent gets them only when no view consumed them.
            if (!getWindow().superDispatchTouchEvent(ev)) {
                return onTouchEvent(ev);
            }
        }
        return true;
    }

    /**
     * Only RESULT_OK results are handled. Code 7 carries a contact list to merge into the members,
     * and code 1 carries the edited group name from ModifiGroupNameActivity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 7) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    List<PhoneFriendParcelable> checkMemberList = extras.getParcelableArrayList("result_selectcontact_list");
                    if (checkMemberList != null && checkMemberList.size() > 0) {
                        String myname = ((CreateGroupPresenter) getPresenter()).getMyUserName();
                        List<PhoneFriendParcelable> newcheckMemberList = new ArrayList<PhoneFriendParcelable>();
                        int newMembers = checkMemberList.size();
                        int checkMembers = selectedMembers.size();
                        // A returned contact is added only if its userName matches no existing
                        // entry. Entries with an empty userName (the buttons) and the user's own
                        // entry are skipped during the comparison, so picking oneself again is not
                        // filtered here.
                        for (int i = 0; i < newMembers; i++) {
                            PhoneFriendParcelable friend = checkMemberList.get(i);
                            boolean hasFind = true;
                            for (int j = 0; j < checkMembers; j++) {
                                PhoneFriendParcelable tempFri = selectedMembers.get(j);
                                if ((!TextUtils.isEmpty(tempFri.userName)) && (!tempFri.userName.equals(myname))) {
                                    if (friend.userName.equals(tempFri.userName)) {
                                        hasFind = false;
                                    }
                                }
                            }
                            if (hasFind) {
                                newcheckMemberList.add(friend);
                            }
                        }
                        // Inserting at size()-3 places the new contacts before the user's own
                        // entry, keeping the user and the two buttons as the last three items.
                        selectedMembers.addAll(selectedMembers.size() - 3, newcheckMemberList);//新增成员放在自己和（＋、－）按钮之前
                        memberAdapter.setData(selectedMembers);
                        memberAdapter.notifyDataSetChanged();
                    }
                    // Runs even when the returned list is empty, so the default name is still
                    // refreshed.
                    updateGroupName();
                }
            } else if (requestCode == 1) {
                String groupNameNew = data.getStringExtra("group_name");
                // The flag from the editor decides whether later member changes may overwrite the
                // name; a missing extra counts as not updated.
                groupNameUpdated = data.getBooleanExtra("group_name_update", false);
                groupNameView.setText(groupNameNew);
            }
        }
    }

    /**
     * Dispatches on position within the fixed layout: last entry turns on delete mode, second to
     * last opens the member picker, and any other position either opens a profile or, in delete
     * mode, removes that member.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int size = selectedMembers.size();
        if (size - 1 == position) {
            StatisticsAgent.getInstance().onEvent("01000007");
            memberAdapter.isDeleteMode = true;
            memberAdapter.notifyDataSetChanged();
        } else if (size - 2 == position) {
            // Delete mode is turned off before the picker opens. The picker receives every entry
            // with a non-empty userName other than the user's own, which leaves out the self entry
            // and both buttons.
            StatisticsAgent.getInstance().onEvent("01000008");
            memberAdapter.isDeleteMode = false;
            memberAdapter.notifyDataSetChanged();
            ArrayList<PhoneFriendParcelable> members = new ArrayList<>();
            if (selectedMembers != null && selectedMembers.size() > 0) {
                String myName = ((CreateGroupPresenter) getPresenter()).getMyUserName();
                int total = selectedMembers.size();
                for (int i = 0; i < total; i++) {
                    PhoneFriendParcelable friend = selectedMembers.get(i);
                    if (!TextUtils.isEmpty(friend.userName) && !myName.equals(friend.userName)) {
                        members.add(friend);
                    }
                }
            }
            CreateDiscussionGroupActivity.startEditMembers(this, members, true);
        } else {
            // The user's entry at size-3 always opens a profile, even in delete mode, so the user
            // cannot be removed from the group. Non-friend contacts open a profile only when they
            // carry a recommendUserName.
            PhoneFriendParcelable item = ((DiscussMemberAdapter)parent.getAdapter()).getItem(position);
            if (item != null) {
                if (!memberAdapter.isDeleteMode
                        || (size - 3) == position) {
                    if (item.contactType == PhoneFriendParcelable.CONTACT_TYPE_FRIEND) {
                        ProfileNavigator.openProfile(this, item.userName, item.nickName, 106);
                    } else {
                        if (!TextUtils.isEmpty(item.recommendUserName)) {
                            ProfileNavigator.openProfile(this, item.recommendUserName, item.nickName, 106);
                        }
                    }
                } else {
                    // Removal is by object, then the adapter is refreshed and the default name
                    // rebuilt; the three trailing entries keep their relative positions because
                    // they sit after the removed item.
                    selectedMembers.remove(item);
                    memberAdapter.setData(selectedMembers);
                    memberAdapter.notifyDataSetChanged();
                    updateGroupName();
                }
            }
        }
    }

    /**
     * Presenter callback that drops friend-type entries whose userName the presenter no longer
     * resolves to a friend. Entries with an empty userName, such as the two buttons, are always
     * kept.
     */
    @Override
    public final void removeUnregisteredMembers() {
        if (!isFinishing()) {
            List<PhoneFriendParcelable> friendlist = new ArrayList<>();
            int size = selectedMembers.size();
            for (int i = 0; i < size; i++) {
                PhoneFriendParcelable phoneFriend = selectedMembers.get(i);
                if (phoneFriend != null && phoneFriend.contactType == PhoneFriendParcelable.CONTACT_TYPE_FRIEND && !TextUtils.isEmpty(phoneFriend.userName) && ((CreateGroupPresenter) getPresenter()).getFriend(phoneFriend.userName) == null) {
                    friendlist.add(phoneFriend);
                }
            }
            // The adapter and the default name are refreshed only when something was actually
            // removed.
            if (friendlist.size() > 0) {
                selectedMembers.removeAll(friendlist);
                memberAdapter.setData(selectedMembers);
                memberAdapter.notifyDataSetChanged();
                updateGroupName();
            }
        }
    }

    /**
     * The isFinishing guard stops a late callback from touching the UI or starting a chat from an
     * activity that is already closing.
     */
    @Override
    public final void onGroupCreateSuccess(String userName) {
        if (!isFinishing()) {
            showWaitDialog("", false);
            // Clears the name editor's static flag so the next use of that activity does not
            // inherit this group's edit state.
            ModifiGroupNameActivity.isUpdate = false;
            ToastUtils.showToast(R.string.msg_operated_succ);
            ChatModeManager.getInstance().openChat(this, userName);
            finish();
        }
    }

    /**
     * Closes the wait dialog, then picks a message from nRetCode. -42 formats the limit text with
     * MaxMemberCount, and -108 shows the invite limit text. Codes 3, 4 and 7 describe members with
     * statuses 3 and 4, and any other code goes to ErrorHandler.
     */
    @Override
    public final void onCreateGroupResult(CreateGroupResponse response) {
        if (!isFinishing()) {
            ArrayList<MemberResp> statusfourmenu = new ArrayList<MemberResp>();
            ArrayList<MemberResp> statusthreemenu = new ArrayList<MemberResp>();
            showWaitDialog(null, false);
            if (response.nRetCode == -42) {
                ToastUtils.showToast(getString(R.string.groupchat_created_txt_limit, response.MaxMemberCount));
                return;
            }
            if (response.nRetCode == -108) {
                ToastUtils.showToast(R.string.groupchat_created_invite_txt_limit);
                return;
            }
            MemberResp[] memberList = response.MemberList;
            if (response.nRetCode == 4
                    || response.nRetCode == 3
                    || response.nRetCode == 7) {
                if (memberList != null && memberList.length > 0) {
                    // Members with any status other than 3 or 4 are ignored here, so they appear
                    // in no message.
                    for (MemberResp member : memberList) {
                        if (member.MemberStatus == 3) {
                            statusthreemenu.add(member);
                        } else if (member.MemberStatus == 4) {
                            statusfourmenu.add(member);
                        }

                    }
                    StringBuilder statusfourBuff = new StringBuilder();
                    StringBuilder statusthreeBuff = new StringBuilder();
                    if (statusfourmenu.size() > 0) {
                        for (MemberResp member : statusfourmenu) {
                            // Names are looked up through the presenter's friend list; a member
                            // that is not a known friend still counts in its group's size but adds
                            // no name to the text.
                            Friend friend = ((CreateGroupPresenter) getPresenter()).getFriend(StringBuff.getString(member.MemberName));
                            if (friend != null) {
                                statusfourBuff.append(friend.getNickName()).append(",");
                            }
                        }
                        // Drops the trailing comma, so two friends A and B give "A,B".
                        if (statusfourBuff.length() > 0) {
                            statusfourBuff.deleteCharAt(statusfourBuff.length() - 1);
                        }
                    }

                    if (statusthreemenu.size() > 0) {
                        for (MemberResp member : statusthreemenu) {
                            Friend friend = ((CreateGroupPresenter) getPresenter()).getFriend(StringBuff.getString(member.MemberName));
                            if (friend != null) {
                                statusthreeBuff.append(friend.getNickName()).append(",");
                            }
                        }
                        if (statusthreeBuff.length() > 0) {
                            statusthreeBuff.deleteCharAt(statusthreeBuff.length() - 1);
                        }
                    }
                    String showMessage = "";
                    // The message is chosen by the counts of the two groups: exactly one or
                    // several of status 4 only, exactly one or several of status 3 only, or at
                    // least one of each. If neither group has entries, showMessage stays empty.
                    if (statusfourmenu.size() == 1 && statusthreemenu.size() <= 0) {
                        showMessage = getString(R.string.groupchat_created_txt_fail1, statusfourBuff.toString());
                    } else if (statusfourmenu.size() <= 0 && statusthreemenu.size() == 1) {
                        showMessage = getString(R.string.groupchat_created_txt_fail3, statusthreeBuff.toString());
                    } else if (statusfourmenu.size() > 1 && statusthreemenu.size() <= 0) {
                        showMessage = getString(R.string.groupchat_created_txt_fail2, statusfourBuff.toString());
                    } else if (statusfourmenu.size() <= 0 && statusthreemenu.size() > 1) {
                        showMessage = getString(R.string.groupchat_created_txt_fail4, statusthreeBuff.toString());
                    } else if (statusfourmenu.size() > 0 && statusthreemenu.size() > 0) {
                        showMessage = getString(R.string.groupchat_created_txt_fail5, statusfourBuff.toString(), statusthreeBuff.toString());
                    }
                    ToastUtils.showToast(showMessage);
                }
            } else {
                ToastUtils.showToast(ErrorHandler.getErrorMessage(response.nRetCode));
            }
        }
    }

    /**
     * Both the cancel text and the back key lead here. Only the dialog's OK button resets the name
     * editor's static flag and closes the activity; the other button has no listener.
     */
    private void cancel() {
        Dialog dialog = DialogUtils.showNoticeResDialog(this, R.string.groupchat_confirm_txt_cancle, R.string.btn_ok, R.string.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ModifiGroupNameActivity.isUpdate = false;
                finish();
            }
        }, null);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Only the title bar back id is handled; other views that register this listener do
        // nothing.
        switch(v.getId()) {
            case R.id.rl_title_bar_back:
                cancel();
                break;
            default:
                break;
        }
    }

    /**
     * The back key's down event is consumed by the confirmation dialog and returns false without
     * calling super, so the activity is not closed directly; other keys keep the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            cancel();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
