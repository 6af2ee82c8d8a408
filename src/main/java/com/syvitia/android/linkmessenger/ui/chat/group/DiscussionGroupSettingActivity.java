/*
 * Shows and edits the settings of one discussion group: its name, the member grid, the pin and
 * show-in-contacts switches, the chat background, message settings, photo collection, clearing
 * history and leaving the group. The group is identified by a user-name string passed in under the
 * "groupId" extra and kept across recreation. On every resume, refreshData looks up the group and
 * its members through the presenter and rebuilds the grid adapter. User actions either open
 * another screen or call the presenter, often after showing a loading indicator. The presenter
 * answers through the Callback methods at the end, which hide the indicator, report errors and
 * refresh the views.
 */
package com.syvitia.android.linkmessenger.ui.chat.group;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvitia.util.DeviceUtils;
import com.syvitia.android.im.msg.AddChatRoomMemberResponse;
import com.syvitia.android.im.msg.ChatRoomMember;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter.GroupMemberEditAdapter;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.android.linkmessenger.global.ErrorHandler;
import com.syvitia.android.linkmessenger.model.PhoneFriendParcelable;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.chat.ChatBackGroundSetActivity;
import com.syvitia.android.linkmessenger.ui.chat.group.presenter.DiscussionGroupPresenter;
import com.syvitia.android.linkmessenger.ui.chat.group.presenter.impl.DiscussionGroupPresenterImpl;
import com.syvitia.android.linkmessenger.ui.photo.PhotoCollectActivity;
import com.syvitia.android.linkmessenger.ui.profile.ProfileNavigator;
import com.syvitia.android.linkmessenger.ui.widget.NoScrollGridView;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.android.linkmessenger.utils.ToastUtils;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.GroupInfo;
import com.syvitia.im.core.dao.model.GroupMemberInfo;
import com.syvitia.libstatistics.StatisticsAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, grid item, checkbox and presenter callback listener, so each handler
 * dispatches on view ids, grid positions or result codes.
 */
public class DiscussionGroupSettingActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, DiscussionGroupPresenter.Callback {

    /**
     * Request code for the chat background screen; an OK result for it closes this screen in
     * onActivityResult.
     */
    private final int                 chatBgRequestCode = 100;

    private GroupInfo                 groupInfo;
    /**
     * Group user name read from the "groupId" extra or from saved state. It is the key for
     * presenter lookups and membership calls, and callbacks compare incoming names against it.
     */
    private String                    groupUserName;
    /**
     * Numeric id copied from groupInfo in refreshData and used only to load the member list and to
     * open the name and member screens.
     */
    private Long                      groupId;
    /**
     * Number of real members, counted before the add and delete tiles are appended; onItemClick
     * maps grid positions memberCount and memberCount + 1 to those tiles.
     */
    private int                       memberCount;
    private CheckBox                  pinCheckBox;
    private TextView                  memberListView;
    private ImageView                 chatBgImageView;
    private CheckBox                  showInContactsCheckBox;
    private GridView                  memberGridView;
    private TextView                  groupNameView;
    private Button                    quitButton;
    /**
     * Replaced by a new instance on every refreshData call, so any isDeleteMode setting has to be
     * applied after that call to take effect.
     */
    private GroupMemberEditAdapter    memberAdapter;

    /**
     * Starts as an empty object and is replaced in onCreate with the signed-in account, whose user
     * name decides whether the owner-only delete tile appears.
     */
    private AccountInfo               accountInfo       = new AccountInfo();

    @Override
    protected final com.syvitia.android.linkmessenger.ui.base.Presenter createPresenter() {
        // The rest of the screen casts this presenter to DiscussionGroupPresenter, and its results
        // come back through the Callback methods below.
        return new DiscussionGroupPresenterImpl(this);
    }

    /**
     * Launches the screen for a result with request code 7. The string is stored as the group user
     * name that the presenter looks groups up by, whatever the parameter name suggests.
     */
    public static void start(Activity activity, String groupId) {
        final Intent intent = new Intent();
        intent.setClass(activity, DiscussionGroupSettingActivity.class);
        intent.putExtra("groupId", groupId);
        activity.startActivityForResult(intent, 7);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discussion_group_setting);
        // Must be set before refreshData runs, because refreshData compares this user name with
        // the group owner.
        accountInfo = ImCoreProvider.getInstance().getAccountModule().getAccountInfo();
        // A fresh launch reads the group key from the intent; a recreated activity reads the copy
        // saved in onSaveInstanceState.
        if (savedInstanceState == null) {
            groupUserName = getIntent().getStringExtra("groupId");
        } else {
            groupUserName = savedInstanceState.getString("groupId");
        }
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the group key so onCreate can restore it when the activity is recreated.
        outState.putString("groupId", groupUserName);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The chat background marker is shown only when the presenter reports this feature
            // flag as enabled.
            if (((DiscussionGroupPresenter) getPresenter()).isFeatureEnabled(13000001L)) {
                chatBgImageView.setVisibility(View.VISIBLE);
            } else {
                chatBgImageView.setVisibility(View.GONE);
            }
            // Reloading on every resume picks up changes made in screens opened from here, such as
            // a new name or a new member list.
            refreshData();
            // Set after refreshData because refreshData replaces the adapter; the grid returns in
            // normal mode on each resume.
            memberAdapter.isDeleteMode = false;
        } catch (Exception e) {
        }
    }

    private void refreshData() {
        // If the presenter does not know the group, the screen closes instead of filling the
        // views.
        groupInfo = ((DiscussionGroupPresenter) getPresenter()).getGroupInfo(groupUserName);
        if (groupInfo == null) {
            finish();
        } else {
            groupId = groupInfo.getGroupId();
            List<GroupMemberInfo> members = ((DiscussionGroupPresenter) getPresenter()).getGroupMembers(groupId);
            memberCount = 0;
            // A null member list is treated as empty so the add tile can still be appended;
            // memberCount then stays zero.
            if (members != null) {
                memberCount = members.size();
            } else {
                members = new ArrayList<GroupMemberInfo>();
            }
            String memberCntStr = String.format(
                    getResources().getString(R.string.discussion_group_setting_txt_member_list), memberCount);
            memberListView.setText(memberCntStr);
            // A group without a nickname shows a fixed placeholder name.
            if (TextUtils.isEmpty(groupInfo.getGroupNickName())) {
                groupNameView.setText(getString(R.string.groupchat_txt_nonename));
            } else {
                groupNameView.setText(groupInfo.getGroupNickName());
            }
            final GroupMemberInfo memberAdd = new GroupMemberInfo();
            final GroupMemberInfo memberDel = new GroupMemberInfo();

            // Appends the add tile after the real members. With 3 members it sits at position 3,
            // which matches memberCount in onItemClick.
            members.add(members.size(), memberAdd);

            // Only the owner gets the delete tile at position memberCount + 1 and an adapter built
            // with the owner flag. A non-owner's grid has no tile at that position.
            if (accountInfo.getUserName().equals(groupInfo.getPcChatRoomOwner())) {
                members.add(members.size(), memberDel);
                memberAdapter = new GroupMemberEditAdapter(this, groupInfo, true);
            } else {
                memberAdapter = new GroupMemberEditAdapter(this, groupInfo, false);
            }

            memberGridView.setAdapter(memberAdapter);
            // The adapter is cleared before the new list is set, and it receives the account after
            // the data.
            memberAdapter.clearData();
            memberAdapter.setData(members);
            memberAdapter.account = accountInfo;

            // These programmatic setChecked calls also fire onCheckedChanged, which ignores them
            // because the boxes are not pressed.
            pinCheckBox.setChecked(((DiscussionGroupPresenter) getPresenter()).isPinned(groupInfo));
            showInContactsCheckBox.setChecked(((DiscussionGroupPresenter) getPresenter()).isShownInContacts(groupInfo));
        }
    }

    /**
     * Binds views and listeners but fills in no data; refreshData does that. onGroupsChanged runs
     * this method again.
     */
    private void initViews() {
        setTitle(R.string.discussion_group_setting_txt_title);
        pinCheckBox = (CheckBox) findViewById(R.id.chkbox_pin);
        showInContactsCheckBox = (CheckBox) findViewById(R.id.chkbox_show_in_contacts);
        memberGridView = (NoScrollGridView) findViewById(R.id.grd_members);

        pinCheckBox.setOnCheckedChangeListener(this);
        showInContactsCheckBox.setOnCheckedChangeListener(this);

        groupNameView = (TextView) findViewById(R.id.tv_discussion_group_name);
        quitButton = (Button) findViewById(R.id.btn_group_setting_quit);
        memberListView = (TextView) findViewById(R.id.tv_discussion_group_member_list);
        quitButton.setOnClickListener(this);
        memberListView.setOnClickListener(this);
        // These rows are needed only as click targets, so no fields keep them; onClick dispatches
        // on their ids.
        findViewById(R.id.chatroom_set_chat_bg).setOnClickListener(this);
        findViewById(R.id.rl_discussion_group_msg_set).setOnClickListener(this);
        findViewById(R.id.tv_discussion_group_clear_history).setOnClickListener(this);
        findViewById(R.id.tv_photo_collect).setOnClickListener(this);
        findViewById(R.id.rl_title_bar_back).setOnClickListener(this);
        findViewById(R.id.chatroom_qr_code).setOnClickListener(this);
        findViewById(R.id.chatroom_group_name).setOnClickListener(this);
        memberGridView.setOnItemClickListener(this);

        chatBgImageView = (ImageView) findViewById(R.id.iv_chat_bg_new);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only changes from a user press reach the presenter, so states restored by refreshData or
        // onGroupsLoaded do not trigger a write back.
        if (buttonView.isPressed()) {
            switch (buttonView.getId()) {
                case R.id.chkbox_pin:
                    ((DiscussionGroupPresenter) getPresenter()).setPinned(groupInfo, isChecked);
                    break;
                case R.id.chkbox_show_in_contacts:
                    // The statistics event is logged only when the box is turned on, not when it
                    // is turned off.
                    if (isChecked) {
                        StatisticsAgent.getInstance().onEvent("01000011");
                    }
                    // The loading indicator stays up until a presenter callback hides it.
                    showLoading(getString(R.string.msg_waiting), true, true);
                    ((DiscussionGroupPresenter) getPresenter()).setShowInContacts(groupInfo, isChecked);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

        // Position memberCount is the add tile. It offers the cached friends who are neither
        // group-link contacts nor already in the adapter's list.
        if (memberCount == position) {
            ArrayList<Friend> myFriendLists = ImCoreProvider.getInstance().getContactModule().getCachedFriendList();
            ArrayList<Friend> allowMembersLists = new ArrayList<Friend>();
            for (int i = 0; i < myFriendLists.size(); i++) {
                final Friend friend = myFriendLists.get(i);
                if (!ContactNameUtil.isGroupLinkContact(friend)) {
                    boolean allowMembers = true;
                    // Each friend is checked against every adapter entry; entries without a user
                    // name can never match.
                    ArrayList<GroupMemberInfo> members = memberAdapter.getData();
                    for (GroupMemberInfo member : members) {
                        if (member.getUserName() != null && member.getUserName().equals(friend.getUserName())) {
                            allowMembers = false;
                            break;
                        }
                    }
                    if (allowMembers) {
                        allowMembersLists.add(friend);
                    }
                }

            }
            // When no friend is left to add, a failure toast is shown instead of opening the
            // member editor.
            if (allowMembersLists.size() <= 0) {
                ToastUtils.showRes(R.string.groupchat_add_txt_fail);
            } else {
                // The current members are passed to the editor as PhoneFriendParcelable items;
                // entries with an empty user name are skipped.
                ArrayList<PhoneFriendParcelable> datas = new ArrayList<PhoneFriendParcelable>();
                ArrayList<GroupMemberInfo> groupMembers = memberAdapter.getData();
                for (int i = 0, size = groupMembers.size(); i < size; i++) {
                    GroupMemberInfo member = groupMembers.get(i);
                    if (TextUtils.isEmpty(member.getUserName())) {
                        continue;
                    }
                    PhoneFriendParcelable datum = new PhoneFriendParcelable();
                    datum.contactType = PhoneFriendParcelable.CONTACT_TYPE_FRIEND;
                    datum.userName = member.getUserName();
                    datum.nickName = member.getNickName();
                    datum.sex = member.getSex();
                    datum.pcSmallImgUrl = member.getPcSmallImgUrl();
                    datas.add(datum);
                }
                memberAdapter.getData();
                CreateDiscussionGroupActivity.startEditMembers(this, datas, false);
            }
        } else if ((memberCount + 1) == position) {
            memberAdapter.isDeleteMode = true;
            memberAdapter.notifyDataSetChanged();
        } else {
            // Both tile positions are handled above, so this position belongs to a real member
            // from the adapter.
            GroupMemberInfo gm = ((GroupMemberEditAdapter) parent.getAdapter()).getItem(position);

            // In delete mode, tapping any member other than the owner removes that one member.
            // Tapping the owner, or tapping anyone outside delete mode, opens that member's
            // profile with request code 106.
            if (memberAdapter.isDeleteMode && !groupInfo.getPcChatRoomOwner().equals(gm.getUserName())) {
                String[] usernames = new String[] { gm.getUserName() };

                showLoading(getString(R.string.group_members_txt_remove), true, true);
                ((DiscussionGroupPresenter) getPresenter()).removeMembers(groupUserName, usernames);
            } else {
                final String userName = gm.getUserName();
                ProfileNavigator.openProfile(this, userName, gm.getNickName(), 106);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Most cases open a child screen for this group. Clearing history and leaving the group
        // first ask for confirmation in a dialog.
        switch (v.getId()) {
            case R.id.rl_title_bar_back:
                finish();
                break;
            case R.id.chatroom_group_name:
                StatisticsAgent.getInstance().onEvent("01000010");
                DiscussionGroupSettingNameActivity.start(this, groupInfo.getGroupId());
                break;

            case R.id.chatroom_qr_code:
                DiscussionGroupQRCodeActivity.launch(this, groupInfo.getGroupUserName());
                break;

            case R.id.tv_discussion_group_member_list:
                DiscussionGroupMembersActivity.start(this, groupInfo.getGroupId());
                break;

            case R.id.chatroom_set_chat_bg:
                // groupInfo is set only once refreshData finds the group, so the background screen
                // opens only after that.
                if (groupInfo != null) {
                    StatisticsAgent.getInstance().onEvent("01000013");
                    ChatBackGroundSetActivity.start(this, true, groupUserName, ((DiscussionGroupPresenter) getPresenter()).getChatBackground(groupInfo),
                            chatBgRequestCode);
                }
                break;
            case R.id.rl_discussion_group_msg_set:
            {
                StatisticsAgent.getInstance().onEvent("01000014");
                String roomName = getResources().getString(R.string.chatroom_set_btn_roomset);
                DiscussionMsgSetActivity.start(this, groupInfo.getGroupUserName(), roomName);
            }
                break;
            case R.id.tv_photo_collect:
                // Photo collection needs external storage; without it a long toast is shown and
                // nothing opens.
                if (!DeviceUtils.isSdCardAvailable())
                {
                    Toast.makeText(this, R.string.send_voice_sdcard_error, Toast.LENGTH_LONG).show();
                    break;
                }

                PhotoCollectActivity.startGroupCollect(this, groupInfo.getGroupUserName(), 20);
                break;
            case R.id.tv_discussion_group_clear_history:

                // History is cleared only after the user confirms in this dialog; dismissing it
                // does nothing.
                Dialog dialog = DialogUtils.showNoticeResDialog(this,
                        R.string.discussion_group_setting_txt_clear_verify,
                        R.string.chat_set_msg_clear,
                        R.string.chat_set_msg_cancle, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // clearHistory is called between showing and hiding the loading
                                // indicator, and the success toast follows unconditionally once it
                                // returns.
                                showLoading(getString(R.string.chat_set_msg_clearing), true, false);
                                ((DiscussionGroupPresenter) getPresenter())
                                        .clearHistory(groupInfo.getGroupUserName());
                                setLoading(getString(R.string.chat_set_msg_clearing), false);
                                Toast.makeText(getBaseContext(), R.string.chat_set_msg_clear_success,
                                        Toast.LENGTH_LONG).show();
                                // setResult does not close the screen; the clear_chat_history
                                // extra reaches the caller when this screen later finishes.
                                Intent intent = new Intent();
                                intent.putExtra("clear_chat_history", 2);
                                setResult(Activity.RESULT_OK, intent);
                            }
                        }, null);
                dialog.setCancelable(true);
                dialog.show();
                break;

            case R.id.btn_group_setting_quit:
                // Leaving needs the network, so the check runs before the confirmation dialog
                // appears.
                if (!DeviceUtils.isNetworkAvailable(DiscussionGroupSettingActivity.this)) {
                    ToastUtils.showRes(R.string.announcement_network_txt);
                    break;
                }
                StatisticsAgent.getInstance().onEvent("01000012");
                DialogUtils.showNoticeResDialog(DiscussionGroupSettingActivity.this,
                        R.string.discussion_group_setting_txt_quit_verify,
                        R.string.btn_ok,
                        R.string.btn_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                ((DiscussionGroupPresenter) getPresenter())
                                        .quitGroup(groupInfo.getGroupUserName());
                                showLoading(
                                        getString(R.string.discussion_group_setting_txt_quit_sending),
                                        true, false);
                            }
                        }, null).show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from the chat background screen closes this screen as well.
        if (requestCode == chatBgRequestCode && resultCode == RESULT_OK) {
            finish();
        } else if (requestCode == 7 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                ArrayList<? extends Parcelable> list = bundle
                        .getParcelableArrayList("result_selectcontact_list");
                // A missing or empty selection sends nothing and shows no loading indicator.
                if (list != null && list.size() > 0) {
                    int size = list.size();
                    String[] userNames = new String[size];
                    for (int i = 0; i < size; i++) {
                        userNames[i] = ((PhoneFriendParcelable) list.get(i)).userName;
                    }
                    showLoading(getString(R.string.msg_waiting), true, true);
                    ((DiscussionGroupPresenter) getPresenter()).addMembers(groupUserName, userNames);
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // A touch outside the member grid leaves delete mode
            int[] location = new int[2];
            memberGridView.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];
            // The grid's on-screen origin and size form the rectangle tested against the event's x
            // and y. A grid at (0, 600) sized 1080 by 400 counts a down event at y 700 as inside
            // and one at y 1100 as outside.
            boolean metrixRect = ev.getX() >= x && ev.getX() <= (x + memberGridView.getWidth())
                    && ev.getY() >= y && ev.getY() <= (y + memberGridView.getHeight());

            if (!metrixRect && memberAdapter != null && memberAdapter.isDeleteMode) {
                memberAdapter.isDeleteMode = false;
                memberAdapter.notifyDataSetChanged();
            }

            // Down events still go through the normal activity dispatch after the delete-mode
            // check.
            return super.dispatchTouchEvent(ev);
        }
        // Other events go straight to the window and fall back to onTouchEvent when nothing there
        // consumes them.
        if (!getWindow().superDispatchTouchEvent(ev)) {
            return onTouchEvent(ev);
        }
        return true;
    }

    @Override
    public final void onQuitResult(int retCode, String groupUserName, String selfUserName) {
        // Hides the indicator shown after quitGroup; a nonzero code is passed to ErrorHandler and
        // the screen stays open.
        setLoading("", false);
        if(retCode == 0){
            setLoading("", false);
            Toast.makeText(getApplicationContext(), R.string.discussion_group_setting_msg_quit_ok, Toast.LENGTH_LONG).show();
            // On success, discussion_group_quit = 1 is returned to the caller and the screen
            // closes.
            Intent intent = new Intent();
            intent.putExtra("discussion_group_quit", 1);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }else {
            ErrorHandler.showError(retCode);
        }
    }

    @Override
    public final void onGroupModified(int retCode, String selfUserName, String operateUserName) {
        setLoading("", false);
        if (retCode != 0) {
            ErrorHandler.showError(retCode);
        } else {
            // Only a change whose operator name matches this group's name refreshes the views,
            // while every result still hides the loading indicator.
            if (operateUserName.equals(groupUserName)) {
                Toast.makeText(this, getString(R.string.msg_operated_succ), Toast.LENGTH_SHORT).show();
                refreshData();
                // Set after refreshData, which builds a fresh adapter, so the grid stays in delete
                // mode after the change.
                memberAdapter.isDeleteMode = true;
            }
        }
    }

    @Override
    public final void onAddMembersResult(AddChatRoomMemberResponse response) {
        setLoading("", false);
        // Success reloads the members and turns delete mode off on the new adapter.
        if (response.nRetCode == 0) {

            refreshData();
            memberAdapter.isDeleteMode = false;
        } else if (response.nRetCode == -42) {
            Toast.makeText(this, getString(R.string.groupchat_created_txt_limit, response.iMaxMemberCount),
                    Toast.LENGTH_LONG).show();
        } else {
            ArrayList<ChatRoomMember> errorList3 = new ArrayList<ChatRoomMember>();
            ArrayList<ChatRoomMember> errorList4 = new ArrayList<ChatRoomMember>();
            ArrayList<ChatRoomMember> memberList = response.memberList;
            // Return codes other than 3, 4 and 7 get the generic message for that code. For those
            // three codes, the per-member statuses in memberList are broken down instead.
            if (response.nRetCode != 4
                    && response.nRetCode != 3
                    && response.nRetCode != 7) {
                int retCode = response.nRetCode;
                ToastUtils.showText(ErrorHandler.getErrorMessage(retCode));
            } else if (memberList != null && memberList.size() > 0) {
                // Members are split into status 3 and status 4 lists; members with any other
                // status are ignored.
                for (ChatRoomMember chatRoomMember : memberList) {
                    if (chatRoomMember.iMemberStatus == 3) {
                        errorList3.add(chatRoomMember);
                    } else if (chatRoomMember.iMemberStatus == 4) {
                        errorList4.add(chatRoomMember);
                    }
                }
                StringBuilder error3 = new StringBuilder();
                StringBuilder error4 = new StringBuilder();
                // Nicknames come from the presenter's friend lookup and are joined with commas,
                // with the trailing comma removed. Members without a friend record are left out of
                // the text but still count toward the list sizes.
                if (errorList4.size() > 0) {
                    for (ChatRoomMember chatRoomMember : errorList4) {
                        Friend friend = ((DiscussionGroupPresenter) getPresenter())
                                .getFriend(chatRoomMember.strMemberName);
                        if (friend != null) {
                            error4.append(friend.getNickName()).append(",");
                        }
                    }
                    if (error4.length() > 0) {
                        error4.deleteCharAt(error4.length() - 1);
                    }
                }
                if (errorList3.size() > 0) {

                    for (ChatRoomMember chatRoomMember : errorList3) {
                        Friend friend = ((DiscussionGroupPresenter) getPresenter())
                                .getFriend(chatRoomMember.strMemberName);
                        if (friend != null) {
                            error3.append(friend.getNickName()).append(",");
                        }
                    }
                    if (error3.length() > 0) {
                        error3.deleteCharAt(error3.length() - 1);
                    }
                }

                // The message template depends on how many members fall into each status. One
                // status-4 member and no status-3 member uses fail1; two status-4 members named A
                // and B use fail2 with "A,B"; entries in both lists use fail5 with both texts. If
                // neither list has entries, displayString stays empty.
                String displayString = "";
                if (errorList4.size() == 1 && errorList3.size() <= 0) {
                    displayString = String.format(
                            getString(R.string.groupchat_add_txt_fail1),
                            error4.toString());
                } else if (errorList4.size() <= 0 && errorList3.size() == 1) {
                    displayString = String.format(
                            getString(R.string.groupchat_created_txt_fail3),
                            error3.toString());
                } else if (errorList4.size() > 1 && errorList3.size() <= 0) {
                    displayString = String.format(
                            getString(R.string.groupchat_add_txt_fail2),
                            error4.toString());
                } else if (errorList4.size() <= 0 && errorList3.size() > 1) {
                    displayString = String.format(
                            getString(R.string.groupchat_created_txt_fail4),
                            error3.toString());
                } else if (errorList4.size() > 0 && errorList3.size() > 0) {
                    displayString = getString(R.string.groupchat_add_txt_fail5,
                            error4.toString(), error3.toString());
                }
                Toast.makeText(this, displayString, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public final void onGroupsLoaded(ArrayList<GroupInfo> groups) {
        // Hides any pending loading indicator, then updates the show-in-contacts box from the
        // loaded copy of this group if that group is in the list.
        setLoading("", false);
        // This local variable shadows the field, so the field keeps its earlier value.
        GroupInfo groupInfo = null;
        for (GroupInfo group : groups) {
            if (groupUserName.equals(group.getGroupUserName())) {
                groupInfo = group;
                break;
            }
        }
        if (groupInfo != null) {
            showInContactsCheckBox.setChecked(((DiscussionGroupPresenter) getPresenter())
                    .isShownInContacts(groupInfo));
        }
    }

    @Override
    public final void onGroupError(int retCode, String groupUserName) {
        // Hides the loading indicator and shows the message for the code, whichever group the
        // error names.
        setLoading("", false);
        ErrorHandler.showError(retCode);
    }

    @Override
    public final void onGroupsChanged(ArrayList<GroupInfo> groups) {
        // When this group appears in a change list, initViews rebinds the views and listeners; no
        // data is reloaded here.
        for (GroupInfo group : groups) {
            if (groupUserName.equals(group.getGroupUserName())) {
                initViews();
                break;
            }
        }
    }
}
