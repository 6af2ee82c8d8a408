/*
 * Shows the list of recent conversations and the long-press menu that pins, mutes or deletes one.
 * A RecentChatPresenter, used through the RecentView interface, loads the data and applies the
 * changes, and reports back through onLoadingChanged, onRecentMsgsLoaded and onEmptyChanged. Row
 * taps from RecentChatAdapter come back through the OnRecentChatListener methods, which open
 * chats, profiles and other screens through the host MainActivity. The long-press menu is built
 * from bit flags in menuOptions, and the chosen flag is routed back to the presenter.
 */
package com.syvitia.android.linkmessenger.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.chat.adapter.RecentChatAdapter;
import com.syvitia.android.linkmessenger.ui.BaseFragment;
import com.syvitia.android.linkmessenger.ui.add.AddContactActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.chat.group.CreateDiscussionGroupTypeActivity;
import com.syvitia.android.linkmessenger.ui.chat.group.DiscussionGroupSettingActivity;
import com.syvitia.android.linkmessenger.ui.chat.notification.NotificationHelper;
import com.syvitia.android.linkmessenger.ui.chat.floating.ChatModeManager;
import com.syvitia.android.linkmessenger.ui.chat.view.RecentView;
import com.syvitia.android.linkmessenger.ui.chat.presenter.impl.RecentChatPresenter;
import com.syvitia.android.linkmessenger.ui.contacts.FriendSuggestionsActivity;
import com.syvitia.android.linkmessenger.ui.main.MainActivity;
import com.syvitia.android.linkmessenger.ui.profile.ProfileNavigator;
import com.syvitia.android.linkmessenger.ui.widget.CustomProgressBar;
import com.syvitia.android.linkmessenger.ui.widget.msg.RecentMsgEmptyLayout;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.im.core.CoreManager;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.GroupInfo;
import com.syvitia.im.core.dao.model.RecentMsg;
import com.syvitia.im.core.module.chat.ChatUpdateModule;
import com.syvitia.im.core.module.chat.util.ChatFileChecker;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.im.core.module.contact.helper.GroupSettingUtil;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.util.Logger;
import com.syvitia.widget.dialog.MenuListAdapter;

import java.util.ArrayList;

/**
 * 聊天会话界面
 */
public class RecentChatFragment extends BaseFragment implements AdapterView.OnItemLongClickListener,
        RecentChatAdapter.OnRecentChatListener, RecentView.RecentViewListener {

    private ListView conversationList;
    private boolean listReady;
    private CustomProgressBar loadProgressBar;
    private RecentChatAdapter recentAdapter;
    private RecentMsgEmptyLayout emptyLayout;

    /**
     * Host activity cached in onAttach and used to start screens from row taps and dialogs.
     */
    MainActivity mainActivity;
    /** 长按菜单项: {标志位, 文字资源} */
    private static final int[][] menuOptions = { { 2, R.string.recent_chat_txt_on_top },
            { 4, R.string.recent_chat_txt_not_on_top },
            { 8, R.string.recent_chat_txt_mute_msg },
            { 16, R.string.recent_chat_txt_unmute_msg },
            { 32, R.string.recent_chat_txt_delete_msg } };


    @Override
    protected final Presenter createPresenter() {
        // The presenter receives this fragment as its listener; later calls cast getPresenter() to
        // RecentView.
        return new RecentChatPresenter(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity; the cast throws ClassCastException otherwise.
        mainActivity = (MainActivity) activity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(R.layout.fragment_recent_chat, container, false);
        conversationList = (ListView) contentView.findViewById(R.id.lst_conversation_friend);
        emptyLayout = (RecentMsgEmptyLayout) contentView.findViewById(R.id.empty_layout);

        // The adapter reports row actions back to this fragment through listener.
        recentAdapter = new RecentChatAdapter(contentView.getContext());
        recentAdapter.listener = this;

        conversationList.setAdapter(recentAdapter);
        conversationList.setOnItemLongClickListener(this);
        listReady = true;
        loadProgressBar = (CustomProgressBar) contentView.findViewById(R.id.load_state_bar);
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug("RecentChatFragment", "========click messages empty============");
            }
        });
        // Tapping the empty placeholder opens the add-contact screen.
        emptyLayout.setRecentMsgEmptyLayoutListener(
                new RecentMsgEmptyLayout.OnEmptyLayoutClickListener() {
                    @Override
                    public void onEmptyLayoutClick(View view) {
                        AddContactActivity.start(mainActivity);

                    }
                }
        );
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opening the list dismisses pending notifications with ids 0, 4, 2 and 5 before
        // refreshing.
        NotificationHelper notificationHelper = NotificationHelper.getInstance(getActivity());
        notificationHelper.cancelNotification(0);
        notificationHelper.cancelNotification(4);
        notificationHelper.cancelNotification(2);
        notificationHelper.cancelNotification(5);

        // Forces a refresh on every resume; the progress bar then follows the presenter's loading
        // state.
        onLoadingChanged(true);

        if (((RecentView) getPresenter()).isLoading()) {
            loadProgressBar.setVisibility(View.VISIBLE);
        } else {
            loadProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onLoadingChanged(boolean loading) {
        // Refreshes only after onCreateView has run; the loading argument does not change what
        // happens.
        if ((getView() != null) && (recentAdapter != null)) {
            ((RecentView) getPresenter()).refreshRecentList();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Object data = parent.getItemAtPosition(position);
        // Only RecentMsg rows get a menu; returning false leaves the long press unhandled.
        if ((data == null) || (!(data instanceof RecentMsg))) {
            return false;
        }

        final RecentMsg recentMsg = (RecentMsg) data;
        // Conversations of chat type 4 have no menu.
        if ((recentMsg == null) || (recentMsg.getChatType().intValue() == 4)) {
            return false;
        }

        // buildMenuItems fills this with the flag of each shown row, in row order; its five slots
        // cover every option.
        int selectedStatus[] = new int[5];
        CoreManager.getInstance().getChatModule();
        boolean isGroupChat = ChatUpdateModule.isGroupId(recentMsg.getUserName());
        Friend friend = CoreManager.getInstance().getContactModule().getCachedFriend(recentMsg.getUserName());

        String[] menuItems;
        // Group-link contacts get pin or unpin plus delete, with the pinned state read from the
        // Friend instead of the RecentMsg.
        if ((!isGroupChat) && (friend != null) && (ContactNameUtil.isGroupLinkContact(friend))) {
            int flag = 32;
            flag |= (ChatFileChecker.isOnTop(friend)) ? 4 : 2;
            menuItems = buildMenuItems(mainActivity, flag, selectedStatus);
        } else {
            // Chat type 5 offers only delete.
            if ((recentMsg != null) && (recentMsg.getChatType().intValue() == 5)) {
                menuItems = buildMenuItems(
                        mainActivity, 32, selectedStatus);
            } else {
                // Other chats: e.g. pinned with notifications on gives 4|8|32 = 44, showing unpin,
                // mute and delete.
                int flag = 0;
                boolean isTop = RecentChatAdapter.isOnTop(recentMsg);
                flag |= (isTop) ? 4 : 2;
                boolean isNotify = RecentChatAdapter.isNotifyEnabled(recentMsg);
                flag |= (isNotify) ? 8 : 16;
                flag |= 32;
                menuItems = buildMenuItems(mainActivity, flag, selectedStatus);
            }
        }

        MenuListAdapter listAdapter = new MenuListAdapter(
                getHostActivity(),
                menuItems, selectedStatus);
        DialogUtils.showListDialog(getHostActivity(),
                null, listAdapter,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (recentMsg.getChatType().intValue() == 4) {
                            return;
                        }
                        // The row id is read as the chosen flag: 2 and 4 go to updateRecentMsg and
                        // then resort the list, 8 and 16 go to setRecentTop with the current
                        // notify state, and 32 removes the conversation.
                        switch ((int) id) {
                            case 2:
                            case 4:
                                ((RecentView) getPresenter()).updateRecentMsg(recentMsg);
                                if (recentAdapter != null) {
                                    recentAdapter.sortItems();
                                }
                                break;
                            case 8:
                            case 16:
                                ((RecentView) getPresenter()).setRecentTop(recentMsg.getUserName(),
                                        RecentChatAdapter.isNotifyEnabled(recentMsg));
                                break;
                            case 32:
                                CoreManager.getInstance().getChatModule();
                                boolean isGroupChat = ChatUpdateModule.isGroupId(recentMsg.getUserName());
                                if (isGroupChat) {
                                    // A group without bit 1024 set needs confirmation first; on
                                    // confirm the dialog calls setRecentStatus itself, and the
                                    // early return skips the direct call and statistics below.
                                    GroupInfo group = CoreManager.getInstance().getGroupModule().getGroupByUserName(recentMsg.getUserName());
                                    // 处理临时群
                                    if ((group != null) && (!GroupSettingUtil.isBit1024Set(group))) {
                                        DialogUtils.showResMessageDialog(
                                                mainActivity,
                                                R.string.messages_groupchat_txt_temporary,
                                                R.string.dlg_title_notice,
                                                R.string.btn_ok,
                                                R.string.btn_cancel,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        ((RecentView) getPresenter()).setRecentStatus(
                                                                recentMsg.getUserName(), recentMsg.getChatType()
                                                        );
                                                        dialog.dismiss();
                                                    }
                                                }, null).show();
                                        return;
                                    }
                                }
                                ((RecentView) getPresenter()).setRecentStatus(recentMsg.getUserName(), recentMsg.getChatType());
                                // Only deletions of chat type 5 record the extra event.
                                if (recentMsg.getChatType().intValue() == 5) {
                                    StatisticsAgent.getInstance().onEvent("01001008");
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }).show();
        return true;
    }

    /**
     * Walks menuOptions in table order, so rows always appear as pin, unpin, mute, unmute, delete,
     * keeping each one whose flag bit is set in menuFlags and storing that flag in selectedStatus
     * at the row's index. E.g. flags 34 (2|32) give rows "on top" and "delete" with selectedStatus
     * {2, 32, 0, 0, 0}; selectedStatus needs one slot per option.
     */
    private static String[] buildMenuItems(Context context, int menuFlags, int[] selectedStatus) {
        ArrayList menuItems = new ArrayList();
        int i = 0;
        int length = menuOptions.length;
        for (int j = 0; j < length; j++) {
            int menuId = menuOptions[j][0];
            if ((menuFlags & menuId) != 0) {
                menuItems.add(context.getString(menuOptions[j][1]));
                selectedStatus[i] = menuId;
                i++;
            }
        }
        return (String[]) menuItems.toArray(new String[menuItems.size()]);
    }

    @Override
    public final void onRecentMsgsLoaded(ArrayList<RecentMsg> recentMsgs) {
        // Null or empty data shows the empty layout; the list becomes visible and receives the
        // data, null included, whenever the adapter exists.
        if ((recentMsgs != null) && (recentMsgs.size() != 0)) {
            emptyLayout.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        if (recentAdapter != null) {
            conversationList.setVisibility(View.VISIBLE);
            recentAdapter.setItems(recentMsgs);
        }
    }


    @Override
    public final void openChat(String userName) {
        ChatModeManager.getInstance().openChat(mainActivity, userName);
        StatisticsAgent.getInstance().onEvent("01000046");
        // Group-link contacts log an extra event after the chat opens.
        Friend friend = CoreManager.getInstance().getContactModule().getCachedFriend(userName);
        if ((friend != null) && (ContactNameUtil.isGroupLinkContact(friend))) {
            StatisticsAgent.getInstance().onEvent("01050200");
        }
    }

    @Override
    public final void openGroupChat(String userName) {
        ChatModeManager.getInstance().openChat(mainActivity, userName);
        StatisticsAgent.getInstance().onEvent("01000047");
    }

    @Override
    public final void onAvatarClick(String userName, String nickName) {
        ProfileNavigator.openProfile(mainActivity, userName, nickName, 110);
    }

    public static void doNothing() {

    }

    @Override
    public final void openFriendRequests() {
        FriendSuggestionsActivity.start(mainActivity);
    }

    @Override
    public final void openSecretChat(String userName) {
        // Opens the discussion group setting screen for the given user name.
        DiscussionGroupSettingActivity.start(mainActivity, userName);
    }

    @Override
    public final void openGroupCreate() {
        CreateDiscussionGroupTypeActivity.start(getActivity());
        StatisticsAgent.getInstance().onEvent("01001007");

    }

    @Override
    public final void onEmptyChanged(boolean isEmpty) {
        // An empty list shows the progress bar, while onRecentMsgsLoaded controls the empty
        // placeholder separately.
        if (isEmpty) {
            loadProgressBar.setVisibility(View.VISIBLE);
        } else {
            loadProgressBar.setVisibility(View.GONE);
        }
    }


}
