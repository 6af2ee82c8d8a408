/*
 * Lets the user pick group members for a voice or video call, then starts or extends that call. On
 * creation it reads three values from the intent: the group name, the call type and, when turning
 * a running one-to-one call into a group call, a '#'-joined list of users already in the call. It
 * loads the group's members without the current account and those users, sorts them, and feeds
 * them to both the contact list and the search list. Picks from either list go through the contact
 * layout's selection listener into selectedMembers, which drives the strip of chosen members and
 * the confirm button colour. A group-data listener reloads members and drops picks that left the
 * group, and confirming either notifies the running call over EventBus or hands '#'-joined names
 * to VideoCallLauncher.
 */
package com.syvitia.android.linkmessenger.ui.chat.video;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.common.KeyboardUtil;
import com.syvitia.common.ScreenUtil;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter.SearchResultAdapter;
import com.syvitia.android.linkmessenger.adapter.SelectedMemberAdapter;
import com.syvitia.android.linkmessenger.model.SearchBean;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.contacts.view.SearchView;
import com.syvitia.android.linkmessenger.ui.contacts.presenter.SearchPresenter;
import com.syvitia.android.linkmessenger.ui.widget.ContactGroupListLayout;
import com.syvitia.android.linkmessenger.ui.widget.RotateLayout;
import com.syvitia.android.linkmessenger.utils.GroupMemberUtils;
import com.syvitia.android.linkmessenger.utils.ToastUtils;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.model.GroupInfo;
import com.syvitia.im.core.dao.model.GroupMemberInfo;
import com.syvitia.im.core.eventbus.model.ChatVideoNotifition;
import com.syvitia.im.core.listener.contact.GroupDataListener;
import com.syvitia.im.core.module.contact.GroupManager;
import com.syvitia.libstatistics.StatisticsAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 语音/视频：选择组员的界面
 */
public class CreateVideoGroupActivity extends BaseActivity<Presenter> implements View.OnClickListener {

    /**
     * Builds the search presenter around contactsListener and registers it through addPresenter
     * before returning the base class's presenter.
     */
    @Override
    protected final Presenter createPresenter() {
        contactsPresenter = new SearchPresenter(contactsListener);
        addPresenter(contactsPresenter);
        contactsPresenter.autoResume = false;
        return super.createPresenter();
    }

    // UI
    /** 水平ListView */
    private ListView horizontalListView;
    /** 联系人列表 */
    ContactGroupListLayout contactListLayout;

    private EditText searchEditText;
    RotateLayout tmpListLayout;
    ListView searchListView;

    private TextView rightTitleView;

    // DATA

    /** 已经选择群成员 */
    List<GroupMemberInfo> selectedMembers = new ArrayList<GroupMemberInfo>();
    /** 创群组adapter存放已经选择群成员 */
    SelectedMemberAdapter selectedMembersAdapter;
    /** 群名称 */
    String groupName;
    /** 原群ID */
    long mGroupId;
    /** 单聊转多人视频：群尚在线用户姓名列表 */
    private String onlineNames;
    /** 单聊转多人视频：群聊好友列表 */
    List<GroupMemberInfo> groupMembers = new ArrayList<GroupMemberInfo>();

    public static int defaultChatType = 1;
    private int chatType;

    /** 是否正在搜索 */
    private boolean isSearching = false;
    /** 联系人数据加载完成 */
    private boolean isLoaded = false;

    SearchPresenter contactsPresenter;
    SearchResultAdapter searchAdapter;

    /**
     * Receives result lists and pushes them straight into searchAdapter; a load failure leaves
     * whatever results are already shown.
     */
    private SearchView.Callback contactsListener = new SearchView.Callback() {

        @Override
        public void onSearchResults(List<SearchBean> results) {
            searchAdapter.setSearchResults(results);
        }

        @Override
        public void onLoadFailed() {
        }
    };

    private AdapterView.OnItemClickListener searchItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows without a member are ignored. The member's isSelect flag is flipped here first,
            // so the contact layout receives it already in its new state, and its adapter is
            // refreshed so the full list shows the same selection.
            SearchBean searchBean = (SearchBean)parent.getAdapter().getItem(position);
            if (searchBean.groupMemberInfo != null) {
                searchBean.groupMemberInfo.isSelect = !searchBean.groupMemberInfo.isSelect;
                contactListLayout.onMemberSelected(searchBean.groupMemberInfo);
                contactListLayout.adapter.notifyDataSetChanged();
            }
        }
    };

    private ContactGroupListLayout.OnMemberSelectedListener contactViewListener = new ContactGroupListLayout.OnMemberSelectedListener() {
        // Counts the people already in the call (the parts of onlineNames split on '#') plus the
        // current picks. Voice calls (chatType 1) stop at 4 and other types stop at 8, showing a
        // toast formatted with 5 or 9.
        public boolean canSelectMore() {
            int num = 0;
            if (!TextUtils.isEmpty(onlineNames)) {
                num = onlineNames.split("#").length;
            }
            if (selectedMembers != null && selectedMembers.size() > 0) {
                num += selectedMembers.size();
            }
            // Example: onlineNames "a#b" gives 2, and 2 picks make 4, so a voice call refuses
            // another pick while a video call would still allow more up to 8.
            if (chatType == 1) {
                if (num >= 4) {
                    ToastUtils.showToast(String.format(getString(R.string.chat_voicemany_txt_limittips), 5));
                    return false;
                }
            } else {
                if (num >= 8) {
                    ToastUtils.showToast(String.format(getString(R.string.chat_voicemany_txt_limittips), 9));
                    return false;
                }
            }
            return true;
        }

        @Override
        public void onMemberSelected(GroupMemberInfo groupMemberInfo) {
            // Any pick ends the current search: the keyword is cleared, which through the text
            // watcher shows the contact list again, and the keyboard is hidden.
            if (!TextUtils.isEmpty(searchEditText.getText().toString())) {
                searchEditText.setText("");
            }
            KeyboardUtil.hideSoftInput(searchEditText);
            // isSelect already holds the new state, so true adds the member to the picks and false
            // removes it; List.remove matches by equals.
            if (groupMemberInfo.isSelect) {
                selectedMembers.add(groupMemberInfo);
            } else {
                selectedMembers.remove(groupMemberInfo);
            }
            selectedMembersAdapter.memberList = selectedMembers;
            selectedMembersAdapter.notifyDataSetChanged();
            selectedMembersAdapter.memberList = selectedMembers;
            selectedMembersAdapter.notifyDataSetChanged();

            // measure(0, 0) gives the strip's unconstrained width, used as one item's width;
            // adding 10 pixels of spacing and dividing the screen width by it gives how many items
            // fit. Once the picks reach one less than that, the strip container gets a fixed width
            // of the screen minus one item and the spacing, 60dp high; otherwise it wraps its
            // content.
            horizontalListView.measure(0, 0);
            int itemWidth = horizontalListView.getMeasuredWidth() + 5 + 5;
            int width = ScreenUtil.getScreenWidth() / itemWidth;
            if (horizontalListView.getAdapter().getCount() >= width - 1) {
                // Example: screen 1080 and measured width 100 give itemWidth 110 and width 9; from
                // 8 picks the container is 1080 - 100 - 45 - 5 - 5 = 925 pixels wide.
                int width_sum = ScreenUtil.getScreenWidth() - horizontalListView.getMeasuredWidth() - width * 5 - 5
                        - width % 2 * 5;
                int height_sum = ScreenUtil.dpToPx(60.0F);
                tmpListLayout.setLayoutParams(new LinearLayout.LayoutParams(width_sum, height_sum));
            } else {
                tmpListLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            // The confirm text is title_yellow while at least one member is picked and gray
            // otherwise, matching the gray set at creation.
            if (selectedMembersAdapter.getCount() > 0) {
                rightTitleView.setTextColor(getResources().getColor(R.color.title_yellow));
            } else {
                rightTitleView.setTextColor(getResources().getColor(R.color.gray));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_discussion_video_group);
        setTitle(R.string.chat_group_title_choosemember);
        setTitleRightText(R.string.btn_ok);

        // UI
        horizontalListView = (ListView)findViewById(R.id.hlistview);
        contactListLayout = (ContactGroupListLayout)findViewById(R.id.all_contact);
        searchEditText = (EditText)findViewById(R.id.auto_textView);
        tmpListLayout = (RotateLayout)findViewById(R.id.group_tmp_list_layout);
        searchListView = (ListView)findViewById(R.id.lv_searchlist);
        rightTitleView = (TextView)findViewById(R.id.tv_right);
        rightTitleView.setTextColor(getResources().getColor(R.color.gray));
        rightTitleView.setVisibility(View.VISIBLE);

        setBackClickListener(this);
        setRightClickListener(this);
        // DATA
        groupName = getIntent().getStringExtra("chat_group_name");
        // chatType defaults to 1 when the extra is absent; the confirm handler treats 2 as video
        // and 1 as voice.
        chatType = getIntent().getIntExtra("chat_type", 1);
        // 单聊转群视频
        onlineNames = getIntent().getStringExtra("online_name");
        // With a group name, members come from that group with friend remark names filled in and
        // the current account removed. Without one, mGroupId stays 0 and groupMembers stays empty.
        if (!TextUtils.isEmpty(groupName)) {
            mGroupId = CoreManager2.getInstance().getGroupManager()
                .getGroupByUserName(groupName).getGroupId();
            // 获取群成员
            groupMembers = GroupManager.fillFriendRemarkNicks(CoreManager2.getInstance().getGroupManager().getGroupMembers(mGroupId));
            // 去掉自己
            groupMembers = GroupMemberUtils.removeMemberByName(groupMembers, CoreManager2.getInstance().getAccountModule().getAccountInfo().getUserName());
        }
        // 单聊转群视频：去掉群发起端
        if (!TextUtils.isEmpty(onlineNames)) {
            // Each user already in the call is removed from the selectable members so they cannot
            // be picked a second time.
            String [] friendNames = onlineNames.split("#");
            for (String userName : friendNames) {
                groupMembers = GroupMemberUtils.removeMemberByName(groupMembers, userName);
            }
        }
        // The strip adapter starts with a null list; onMemberSelected and onDataChanged later
        // assign selectedMembers to its memberList.
        selectedMembersAdapter = new SelectedMemberAdapter(this, null);
        horizontalListView.setAdapter(selectedMembersAdapter);
        // 排序
        groupMembers = GroupManager.sortGroupMembers(groupMembers);
        contactListLayout.setGroupMemberInfoListClear(groupMembers);

        searchAdapter = new SearchResultAdapter(this);
        // UI
        List<SearchBean> searchDatas = new ArrayList<SearchBean>();
        for (GroupMemberInfo groupMemberInfo : groupMembers) {
            searchDatas.add(new SearchBean(groupMemberInfo));
        }
        searchAdapter.setSearchResults(searchDatas);
        searchListView.setAdapter(searchAdapter);
        searchListView.setOnItemClickListener(searchItemClickListener);
        // Listener
        contactListLayout.setContactViewListener(contactViewListener);
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty box shows the full contact list; any text hides it and shows only the
                // filtered search list.
                if (TextUtils.isEmpty(s)) {
                    contactListLayout.setVisibility(View.VISIBLE);
                    searchListView.setVisibility(View.GONE);
                } else {
                    contactListLayout.setVisibility(View.GONE);
                    searchListView.setVisibility(View.VISIBLE);
                    String keyword = s.toString();
                    // 按昵称过滤群成员
                    List<GroupMemberInfo> filteredMembers;
                    if (TextUtils.isEmpty(keyword)) {
                        filteredMembers = groupMembers;
                    } else {
                        // Matching is a case-insensitive substring test on the nickname: keyword
                        // "al" matches nicknames "Alpha" and "Pal" but not "Beta".
                        filteredMembers = new ArrayList<GroupMemberInfo>();
                        for (GroupMemberInfo groupMemberInfo : groupMembers) {
                            if (TextUtils.isEmpty(keyword)) {
                                filteredMembers.add(groupMemberInfo);
                                continue;
                            }
                            if (groupMemberInfo.getNickName().toLowerCase().contains(keyword.toLowerCase())) {
                                filteredMembers.add(groupMemberInfo);
                            }
                        }
                    }
                    List<SearchBean> results = new ArrayList<SearchBean>();
                    for (int i = 0; i < filteredMembers.size(); i++) {
                        SearchBean searchBean = new SearchBean(filteredMembers.get(i));
                        // Results keep the sorted order of groupMembers, and only index 0 is
                        // flagged isFirstPosition.
                        searchBean.isFirstPosition = i == 0;
                        results.add(searchBean);
                    }
                    // Results reach the list through the presenter's view when one is attached;
                    // with no view attached, the list keeps its previous contents.
                    if (contactsPresenter.view != null) {
                        contactsPresenter.view.onSearchResults(results);
                    }
                }
            }
        });

        // data
        registerListener(CoreManager2.getInstance().getGroupManager(), new GroupDataListener() {
            // On each group-data change the member list is rebuilt as in onCreate, without the
            // current account and the users already in the call. It is then re-sorted and given to
            // the contact layout.
            @Override
            public void onDataChanged() {
                if (!TextUtils.isEmpty(groupName)) {
                    GroupInfo groupInfo = CoreManager2.getInstance().getGroupManager().getGroupByUserName(groupName);
                    mGroupId = groupInfo.getGroupId();
                    groupMembers = GroupManager.fillFriendRemarkNicks(CoreManager2.getInstance().getGroupManager().getGroupMembers(mGroupId));
                    // 去掉自己
                    groupMembers = GroupMemberUtils.removeMemberByName(groupMembers, CoreManager2.getInstance()
                            .getAccountModule().getAccountInfo().getUserName());
                    // 单聊转群视频：去掉群发起端
                    if (!TextUtils.isEmpty(onlineNames)) {
                        for (String userName : onlineNames.split("#")) {
                            groupMembers = GroupMemberUtils.removeMemberByName(groupMembers, userName);
                        }
                    }
                }
                // 排序
                groupMembers = GroupManager.sortGroupMembers(groupMembers);
                contactListLayout.setGroupMemberInfoList(groupMembers);
                // 去掉已经选择的并且群已经被删除的成员
                List<GroupMemberInfo> selectedMembersTemp = new ArrayList<GroupMemberInfo>();
                // Picks survive only if a current member has the same non-empty user name: picks a
                // and b against members a and c leave only a.
                if (selectedMembers != null && selectedMembers.size() > 0) {
                    for (GroupMemberInfo memberInfo : selectedMembers) {
                        for (GroupMemberInfo groupMemberInfo : groupMembers) {
                            if (!TextUtils.isEmpty(memberInfo.getUserName())
                                    && memberInfo.getUserName().equals(groupMemberInfo.getUserName())) {
                                selectedMembersTemp.add(memberInfo);
                            }
                        }
                    }
                }
                // The pruned list replaces selectedMembers, and the strip adapter is pointed at
                // the new list before refreshing.
                selectedMembers = selectedMembersTemp;
                selectedMembersAdapter.memberList = selectedMembers;
                selectedMembersAdapter.notifyDataSetChanged();
            }
        });
        showProgress(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onBackPressed() {
        // When opened from a running one-to-one call (onlineNames set), leaving relaunches that
        // call with the same users and mGroupId. The launch type depends on chatType 2 or 1, and
        // the screen closes either way.
        if (!TextUtils.isEmpty(onlineNames)) {
            if (chatType == 2) {
                VideoCallLauncher
                        .launch(this, 33, onlineNames.toString(), mGroupId);
            } else if (chatType == 1) {
                VideoCallLauncher
                        .launch(this, 13, onlineNames.toString(), mGroupId);
            }
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title_bar_back:
                // The title-bar back button behaves like onBackPressed, restoring the ongoing call
                // before closing.
                if (!TextUtils.isEmpty(onlineNames)) {
                    if (chatType == 2) {
                        VideoCallLauncher
                                .launch(this, 33, onlineNames.toString(), mGroupId);
                    } else if (chatType == 1) {
                        VideoCallLauncher
                                .launch(this, 13, onlineNames.toString(), mGroupId);
                    }
                }
                finish();
                break;
            case R.id.tv_right: // 开始创建群视频
                // Confirm acts only if someone is picked or no group is set (mGroupId 0);
                // otherwise the tap does nothing and the screen stays open.
                if (selectedMembers.size() > 0 || mGroupId == 0) {
                    StringBuilder membersbBuilder = new StringBuilder();
                    for (int i = 0; i < selectedMembers.size(); i++) {
                        membersbBuilder.append(selectedMembers.get(i).getUserName()).append("#");
                    }
                    // Picks are joined with '#' and the trailing separator is dropped, so picks a
                    // and b become "a#b"; with no picks the string is empty.
                    if (membersbBuilder.length() > 0) {
                        membersbBuilder.deleteCharAt(membersbBuilder.length() - 1);
                    }

                    // 单聊转多人视频
                    if (!TextUtils.isEmpty(onlineNames)) {
                        // Converting a running call logs an analytics event for the call type. The
                        // call is extended only if the users already in it plus the picks stay
                        // within 8 for video or 4 for voice.
                        if (chatType == 2) {
                            StatisticsAgent.getInstance().onEvent("01020407");
                        } else {
                            StatisticsAgent.getInstance().onEvent("01020507");
                        }
                        String [] friendNames = onlineNames.split("#");
                        // Example: two users in a video call plus 6 picks make 8 and proceed; 7
                        // picks make 9, so nothing is posted, though the screen still closes.
                        if ((chatType == 2 && friendNames.length + selectedMembers.size() <= 8)
                                || (chatType == 1 && friendNames.length + selectedMembers.size() <= 4)) {
                            // The running call is told over EventBus which users to add, using
                            // action 1006 with addUserName, and its screen is brought up in a new
                            // task.
                            ChatVideoNotifition notifition =new ChatVideoNotifition();
                            notifition.action = 1006;
                            notifition.addUserName = membersbBuilder.toString();
                            EventBus.getDefault().post(notifition);
                            Intent intent = new Intent(CreateVideoGroupActivity.this, VideoActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    } else {
                        if (chatType == 2) {// 群视频
                            StatisticsAgent.getInstance().onEvent("01020402");
                        } else {// 群 语音
                            StatisticsAgent.getInstance().onEvent("01020502");
                        }
                        // A single pick becomes a one-to-one call with groupId 0, but only if that
                        // user is in the cached friend list; otherwise a toast explains and no
                        // call starts.
                        if (selectedMembers.size() == 1) {
                            if (CoreManager2.getInstance().getFriendManager().getCachedFriend(selectedMembers.get(0).getUserName()) != null) {
                                if (chatType == 2) {
                                    VideoCallLauncher.launch(this, 21, selectedMembers.get(0)
                                        .getUserName(), 0);
                                } else if (chatType == 1) {
                                    VideoCallLauncher.launch(this, 1, selectedMembers.get(0)
                                            .getUserName(), 0);
                                }
                            } else {
                                ToastUtils.showToast(R.string.chat_group_txt_notfriendtips);
                            }
                        } else {
                            // Several picks start a group call with mGroupId, capped at 8 for
                            // video and 4 for voice; above the cap, nothing starts.
                            if (chatType == 2 && selectedMembers.size() <= 8) {
                                VideoCallLauncher.launch(this, 31, membersbBuilder.toString(),
                                        mGroupId);
                            } else if (chatType == 1 && selectedMembers.size() <= 4) {
                                VideoCallLauncher.launch(this, 11, membersbBuilder.toString(),
                                        mGroupId);
                            }
                        }
                    }
                    // The screen finishes after any confirm that passed the first check, whether
                    // or not a call was started.
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
