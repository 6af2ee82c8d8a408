/*
 * Drives the group chat screen. It takes a group id from the arguments or saved state, loads the
 * group info, wires the shared bottom input fragment, and fills a ListView adapter with pages of
 * messages read from the chat manager. Core callbacks registered on the host activity flow into
 * one ChatListener, which finds a message by client or server id, updates its status, progress or
 * file path, and redraws the list only when that row is on screen. Older history loads through the
 * list header's expand and collapse animation: the query runs in a background task and the rows
 * are inserted after the collapse. Input changes track "@" mentions in atMembers and drive a
 * member picker, and the draft with its mentions is saved on pause and restored on setup.
 */
package com.syvitia.android.linkmessenger.ui.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter2.BaseChatAdapter;
import com.syvitia.android.linkmessenger.adapter2.GroupChatMsgAdapter;
import com.syvitia.android.linkmessenger.global.ErrorHandler;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.audio.AudioPlayer;
import com.syvitia.android.linkmessenger.ui.audio.SoundRecorder;
import com.syvitia.android.linkmessenger.ui.chat.group.DiscussionGroupSettingActivity;
import com.syvitia.android.linkmessenger.ui.chat.notification.NotificationHelper;
import com.syvitia.android.linkmessenger.ui.chat.floating.ChatModeManager;
import com.syvitia.android.linkmessenger.ui.chat.view.ChatView;
import com.syvitia.android.linkmessenger.ui.chat.presenter.ChatPresenter;
import com.syvitia.android.linkmessenger.ui.chat.video.VideoGroupLauncher;
import com.syvitia.android.linkmessenger.ui.photo.ChatPhotoBrowseFragment;
import com.syvitia.android.linkmessenger.ui.photo.PhotoSelectManager;
import com.syvitia.android.linkmessenger.ui.video.VideoPreviewActivity;
import com.syvitia.android.linkmessenger.ui.video.VideoRecordActivity;
import com.syvitia.android.linkmessenger.ui.view.ChatAtUserMsgView;
import com.syvitia.android.linkmessenger.ui.widget.ChatListHeadView;
import com.syvitia.android.linkmessenger.ui.widget.VoiceRecordHintView;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.android.linkmessenger.utils.ImageUtils;
import com.syvitia.android.linkmessenger.utils.SpanUtils;
import com.syvitia.android.linkmessenger.utils.SpannableUtils;
import com.syvitia.android.linkmessenger.utils.ToastUtils;
import com.syvitia.android.linkmessenger.utils.img.ImageCache;
import com.syvitia.app.common.storage.ImageUtil;
import com.syvitia.app.common.file.FileUtils;
import com.syvitia.app.common.thread.CustomAsyncTask;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.callback.chat.VoipCallback;
import com.syvitia.im.core.callback.chat.ChatCallback;
import com.syvitia.im.core.storage.chat.ChatListener;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.GroupInfo;
import com.syvitia.im.core.dao.model.GroupMemberInfo;
import com.syvitia.im.core.module.chat.ChatVideoBusiness;
import com.syvitia.im.core.module.chat.util.ChatFileNameBuilder;
import com.syvitia.im.core.module.contact.GroupManager;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.im.core.module.contact.helper.GroupSettingUtil;
import com.syvitia.im.core.thread.DataBean;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.util.AppContextUtil;
import com.syvitia.util.DeviceUtils;
import com.syvitia.util.KeyboardUtil;
import com.syvitia.util.Logger;
import com.syvitia.util.ScreenUtil;
import com.syvitia.widget.ResizeRelativeLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * The fragment is its own click, touch, chat-view and resize listener. The title buttons, unread
 * bar, new-message badge and list header all route through onClick by view id.
 */
@SuppressLint("InflateParams")
public class ChatGroupFragment extends ChatBaseFragment implements View.OnClickListener, View.OnTouchListener, ChatView.ChatViewListener, ResizeRelativeLayout.OnResizeListener {

    private static final String TAG = "ChatGroupFragment";

    ListView listView;
    public ChatBottomFragment bottomFragment;
    ChatListHeadView listHeadView;
    GroupChatMsgAdapter messageAdapter;
    /**
     * Created lazily by getChatPresenter and replaced whenever its friend name stops matching
     * groupId.
     */
    private ChatView chatPresenter;
    /**
     * True between onResume and onPause. onPause saves the draft only while it is true, so a
     * second pause does nothing, and showAtUserMsg returns at once while it is true.
     */
    boolean isChatActive;

    TextView newMsgCountView;
    private ImageView newMsgIcon;

    /**
     * Copied from the scroll listener on every scroll. showAtUserMsg uses it to decide whether a
     * row is on screen, and onChatMsg uses it to decide whether a new message arrived below the
     * viewport.
     */
    int firstVisibleIndex = 0;
    int visibleItemCount = 0;

    /**
     * Number of messages that arrived while the list was not at its end. It shows as "99+" from 99
     * upward and goes back to 0 when the list is scrolled to its last row.
     */
    int newMsgCount = 0;

    private TextView unreadTextView;
    /**
     * Group user name. Incoming messages whose chat friend differs are ignored or only light the
     * new-message icon, and onSaveInstanceState stores it under "chat_msg_name".
     */
    String groupId;
    private GroupInfo groupInfo;
    private BaseActivity mActivity;
    private SoundRecorder audioManager;
    /**
     * Set by the global layout listener to the gap between the root height and the visible frame
     * when that gap exceeds 100 px, and reset to 0 when it closes again.
     */
    int keyboardHeight;
    public VoiceRecordHintView voiceRecordHintView;


    private ResizeRelativeLayout parentLayout;

    private TextView titleNameView;

    private View titleLayout;

    private final int MIN_PAGE_SIZE = 15;
    /**
     * Page size for history queries. An adapter holding at least this many messages gets the "load
     * more" header, and loadMoreHistory fetches this many older rows per step.
     */
    private final int PAGE_SIZE = 20;

    /**
     * Keeps a second background decode from starting while one is running. The task sets it to
     * true in doInBackground and back to false in onPostExecute.
     */
    private boolean backgroundLoading = false;
    /**
     * Heights for which a cropped background was requested. Each height is part of a cache key
     * (path plus height), so these entries can be removed once the full bitmap is gone.
     */
    private final ArrayList<Integer> pendingBackgroundSizes = new ArrayList<Integer>();

    /**
     * Members mentioned in the current input, in insertion order, with duplicates allowed. They
     * are sent with group text, saved with the draft, and cleared after a send or when the input
     * empties.
     */
    List<GroupMemberInfo> atMembers;

    ChatAtUserMsgView atUserMsgView;

    /**
     * Client id of the message to jump to when the "@" bar is tapped. It starts from the arguments
     * and is replaced when showAtUserMsg shows a newer mention.
     */
    String targetClientMsgId;
    private String lastClientMsgId;

    AtSelectGroupMemberView atSelectView;
    private String selfUserName;
    /**
     * Client id of the voice message whose download was retried. When onChatSendDetail reports
     * that download complete, the voice is played right away.
     */
    String sendingClientMsgId;
    /**
     * Reset to false on each view creation, then set to true the first time the parent layout
     * shrinks in height.
     */
    private boolean hasUserScrolled;
    /**
     * One-shot flag. insertAtMember sets it just before appending a mention span, so that the
     * input change this causes is ignored; onInputChanged then clears it.
     */
    public boolean ignoreAtTextChange = false;

    RelativeLayout unreadLayout;
    /**
     * Unread count read when the view is created. Tapping the unread bar loads this many of the
     * newest messages.
     */
    private int unreadCount;

    public static ChatGroupFragment newInstance(Bundle args) {
        ChatGroupFragment fragment = new ChatGroupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public ChatGroupFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (BaseActivity) activity;
    }

    /**
     * Returns the presenter for the current group. The first call creates and attaches one. Later
     * calls check its friend name, and if both that name and groupId are non-null but differ, the
     * old presenter is destroyed and a new one attached, so sends always target the current group.
     */
    public final ChatView getChatPresenter() {
        if (chatPresenter == null) {
            chatPresenter = new ChatPresenter(this, groupId);
            attachPresenter(chatPresenter);
        } else {
            String us = chatPresenter.getFriendName();
            if (us != null && groupId != null && !us.equals(groupId)) {
                chatPresenter.onDestroy();
                chatPresenter = new ChatPresenter(this, groupId);
                attachPresenter(chatPresenter);
            }
        }
        return chatPresenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The stored group id lets onCreateView rebuild the chat through initGroupChat when
     * savedInstanceState is non-null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("chat_msg_name", groupId);
    }

    /**
     * Binds the views, then chooses how to start from "chat_Action" in the arguments, which
     * defaults to 256. 256 also reads the target and last client ids, 272 reads only the group,
     * and 288 also sends shared content once the chat is set up. Afterwards it cancels
     * notifications and may show the unread bar. The keyboard, scroll, input and "@" listeners are
     * installed only when group info loaded.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_chat, container, false);
        hasUserScrolled = false;
        parentLayout = (ResizeRelativeLayout) rootView.findViewById(R.id.chat_activity_parent_view);
        newMsgCountView = (TextView) rootView.findViewById(R.id.chat_view_showcount);
        newMsgCountView.setOnClickListener(this);

        newMsgIcon = (ImageView) rootView.findViewById(R.id.iv_new_msg);
        newMsgIcon.setVisibility(View.GONE);
        ((ImageView) rootView.findViewById(R.id.iv_lock)).setImageResource(R.drawable.ic_message_group);
        RelativeLayout rlLock = (RelativeLayout) rootView.findViewById(R.id.rl_lock);
        rlLock.setBackgroundResource(R.drawable.click_trans_to_halftrans);
        rlLock.setOnClickListener(this);
        rlLock.setVisibility(View.GONE);

        parentLayout.setOnResizeListener(this);

        listView = (ListView) rootView.findViewById(R.id.listview);
        listView.setOnTouchListener(this);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.performLongClick();
        // On Honeycomb and later the list friction is 1.5 times the default, so flings stop
        // sooner.
        if (DeviceUtils.hasHoneycomb()) {
            listView.setFriction(ViewConfiguration.getScrollFriction() * 1.5f);
        }

        // The header row holds the "load more" view. It starts hidden and is shown only once a
        // full page of messages is present.
        View listViewHearder = LayoutInflater.from(mActivity).inflate(R.layout.item_chat_list_showmore, null);
        listHeadView = (ChatListHeadView) listViewHearder.findViewById(R.id.chat_list_parentview);
        listHeadView.setOnClickListener(this);
        listView.addHeaderView(listViewHearder);
        listHeadView.hideHeader();
        listHeadView.setAutoScroll(true);

        // The bottom input fragment is looked up through the activity's fragment manager. Its send
        // and voice listeners are set here and set again in initGroupChat.
        bottomFragment = (ChatBottomFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_bottom);
        bottomFragment.inputListener = bottomSendListener;
        bottomFragment.voiceGate = bottomCheckListener;
        voiceRecordHintView = bottomFragment.voiceHintView;

        audioManager = SoundRecorder.getInstance();

        titleLayout = rootView.findViewById(R.id.ll_chat_title);
        View titleBackBtn = rootView.findViewById(R.id.chat_title_back);
        titleBackBtn.setOnClickListener(this);

        View titleBtn = rootView.findViewById(R.id.chat_title_btn);
        titleBtn.setEnabled(false);

        View titleBarRight = rootView.findViewById(R.id.btn_title_bar_right);
        titleBarRight.setOnClickListener(this);

        atSelectView = (AtSelectGroupMemberView) rootView.findViewById(R.id.chat_care_view);
        atUserMsgView = (ChatAtUserMsgView) rootView.findViewById(R.id.chat_atmsg_view);

        unreadTextView = (TextView) rootView.findViewById(R.id.tv_unread);
        View unreadClick = rootView.findViewById(R.id.ll_unread);
        unreadClick.setOnClickListener(this);

        View deleteClick = rootView.findViewById(R.id.iv_delete);
        deleteClick.setOnClickListener(this);

        unreadLayout = (RelativeLayout) rootView.findViewById(R.id.unread_layout);

        titleNameView = (TextView) rootView.findViewById(R.id.chat_title_friendname);

        TextView friendInfoView = (TextView) rootView.findViewById(R.id.tv_friend_info);
        friendInfoView.setVisibility(View.GONE);

        if (savedInstanceState == null) {
            Bundle arg = getArguments();
            int actionType = arg.getInt("chat_Action", 256);

            // Action 256 opens the group at a given message. targetClientMsgId feeds the delayed
            // "@" hint in initGroupChat.
            if (actionType == 256) {
                groupId = arg.getString("chat_msg_name");
                targetClientMsgId = arg.getString("chat_msg_client_id");
                lastClientMsgId = arg.getString("chat_msg_last_client_id");

                initGroupChat();
            } else if (actionType == 272) {
                groupId = arg.getString("chat_msg_name");
                initGroupChat();
            } else if (actionType == 288) {
                groupId = arg.getString("chat_msg_name");

                int mMsgType = arg.getInt("chat_msg_type", 0);
                int mVoiceSecond = arg.getInt("chat_msg_length", 0);
                String filePath = arg.getString("chat_msg_content");
                ChatMsg shareMsg = new ChatMsg();
                shareMsg.setContent(filePath);
                shareMsg.setLength(mVoiceSecond);
                shareMsg.setMsgType(mMsgType);
                initGroupChat();
                if (TextUtils.isEmpty(selfUserName)) {
                    selfUserName = CoreManager2.getInstance().getAccountModule().getAccountInfo().getUserName();
                }
                // A fresh ChatMsg whose client id is passed to the image and emoji sends.
                ChatMsg msg = new ChatMsg();
                // For type 3, a true value sends the photos already held by PhotoSelectManager
                // instead of the single path in the content.
                boolean needSelect = arg.getBoolean("chat_msg_from_outside");
                int mImageQualityType = arg.getInt("chat_msg_image_qualityType", 0);
                switch (shareMsg.getMsgType()) {
                    case 1: {
                        String urlBean = arg.getString("chat_msg_urlbean");
                        getChatPresenter().sendTextMsg(shareMsg.getClientMsgID(), 2, shareMsg.getContent(), true, urlBean);
                        break;
                    }
                    case 3: {
                        if (needSelect) {
                            getChatPresenter().sendSelectedPhotos(2);
                        } else {
                            getChatPresenter().sendImageMsg(msg.getClientMsgID(), 2,
                                    mImageQualityType, shareMsg.getContent());
                        }
                        break;
                    }
                    case 2: {
                        getChatPresenter().sendVoiceMsg(shareMsg.getContent(), 2, shareMsg.getLength());
                        break;
                    }
                    case 5: {
                        getChatPresenter().sendVideoMsg(shareMsg.getContent(), 2, shareMsg.getLength());
                        break;
                    }
                    case 4: {
                        break;
                    }
                    case 6: {
                        // The content holds the emoji's path and md5 around "#sticker#"; anything
                        // else sends nothing. Example: "x#sticker#y" sends "x" and "y".
                        String[] iddocs = shareMsg.getContent().split("#sticker#");
                        if (iddocs.length == 2) {
                            getChatPresenter().sendEmojiMsg(msg.getClientMsgID(), 2, iddocs[0],
                                    null, iddocs[1], false);
                        }
                        break;
                    }
                    // Type 85 treats the content as a user name and asks for confirmation before
                    // sending a card.
                    case 85: {
                        showSendConfirmDialog(shareMsg.getContent(), 2);
                        break;
                    }
                    // Any other type sends nothing and only sets pendingFocus on the bottom
                    // fragment.
                    default: {
                        bottomFragment.pendingFocus = true;
                        break;
                    }
                }
            }
        }
        else {
            groupId = savedInstanceState.getString("chat_msg_name");
            initGroupChat();
        }

        // Clears pending notifications with ids 0 and 5 when the chat opens.
        NotificationHelper notificationHelper = NotificationHelper.getInstance(getActivity());
        notificationHelper.cancelNotification(0);
        notificationHelper.cancelNotification(5);

        unreadCount = CoreManager2.getInstance().getUnreadModule().getSecretUnreadCount(groupId, false);
        // The unread bar appears only at 10 or more unread. The runnable below checks once a
        // second and hides the bar after 10 whole seconds: a bar shown at t is still visible at
        // t+9 and hidden at the check where at least 10 seconds have passed. Tapping the bar or
        // its delete button cancels the timer.
        if (unreadCount >= 10) {
            String unreadMsg = String.format(getResources().getString(R.string.message_txt_unread_tip), unreadCount);
            if (unreadTextView != null) {
                unreadTextView.setText(unreadMsg);
                unreadLayout.setVisibility(View.VISIBLE);
                final long showTime = System.currentTimeMillis();
                hideUnreadRunnable = new Runnable() {
                    @Override
                    public void run() {
                        final int time = (int) ((System.currentTimeMillis() - showTime) / 1000.0);

                        if (time >= 10) {
                            unreadLayout.setVisibility(View.GONE);
                        } else {
                            mHandler.postDelayed(hideUnreadRunnable, 1000);
                        }
                    }
                };
                mHandler.postDelayed(hideUnreadRunnable, 1000);
            }
        }


        // Everything in this block needs a loaded group. When initGroupChat found no group, these
        // listeners are never installed.
        if (groupInfo != null) {
            final View root = rootView.findViewById(R.id.chat_activity_parent_view);
            ViewTreeObserver viewTreeObserver = root.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Compares the root height with the visible window frame. For example, a root
                    // of 1920 and a visible height of 1200 gives 720, which is stored as the
                    // keyboard height. When the gap falls back to 100 or less, the list returns to
                    // normal transcript mode once.
                    Rect r = new Rect();
                    root.getWindowVisibleDisplayFrame(r);

                    int screenHeight = root.getRootView().getHeight();
                    int heightDifference = screenHeight - (r.bottom - r.top);

                    if (heightDifference > 100) {
                        keyboardHeight = heightDifference;
                    } else {
                        if (keyboardHeight > 100) {
                            keyboardHeight = 0;
                            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                        }
                    }
                }
            });

            // PauseOnScrollListener pauses image loading only during flings (pauseOnScroll false,
            // pauseOnFling true) and passes every event on to the inner listener.
            listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),
                    false, true, new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Coming to rest with the first row (the header) visible starts a history
                    // load.
                    if (view.getFirstVisiblePosition() == 0) {
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            loadMoreHistory();
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                    firstVisibleIndex = firstVisibleItem;
                    ChatGroupFragment.this.visibleItemCount = visibleItemCount;

                    // Reaching the last row hides the badge and resets the counter.
                    if (firstVisibleItem + visibleItemCount == totalItemCount) {
                        newMsgCountView.setVisibility(View.GONE);
                        newMsgCount = 0;
                    }
                    // A smooth scroll can stop short of the top, so while smoothScrollPending is
                    // set each scroll callback starts it again until position 0 is first.
                    if (smoothScrollPending && firstVisibleItem != 0) {
                        listView.smoothScrollToPosition(0);
                    } else if (smoothScrollPending && firstVisibleItem == 0) {
                        smoothScrollPending = false;
                    }
                }
            }));

            // Returns true only when it actually hid a visible member picker, and false otherwise.
            bottomFragment.inputGuard = new ChatBottomFragment.InputGuard() {

                @Override
                public boolean canInput() {
                    boolean hidden = false;
                    if (atSelectView != null && atSelectView.isVisible()) {
                        atSelectView.setVisibility(View.GONE);
                        hidden = true;
                    }
                    return hidden;
                }
            };
            // Tapping the "@" bar hides it and jumps to the target message when that message is in
            // the adapter.
            atUserMsgView.setChatAtUserMsgViewListener(new ChatAtUserMsgView.AtMsgClickListener() {

                @Override
                public void onAtMsgClicked(String user, String content) {

                    atUserMsgView.setVisibility(View.GONE);

                    if (!TextUtils.isEmpty(targetClientMsgId)) {
                        int index = findMsgIndex(targetClientMsgId);
                        if (index != -1) {
                            listView.setSelection(index);
                        }
                    }
                }
            });
            messageAdapter.setMessageListener(msgItemListener);
        }

        return rootView;
    }

    /**
     * Shows the group nickname, or the generic group-chat string when the nickname is empty.
     */
    private void updateTitle() {
        String title = groupInfo.getGroupNickName();
        String showTitle = TextUtils.isEmpty(title) ? getString(R.string.groupchat_txt_name)
                : title;

        titleNameView.setText(showTitle);
        titleLayout.requestLayout();
    }

    /**
     * Sets up the chat for groupId. With no group info it exits the chat. Otherwise it resets the
     * bottom fragment, configures the member picker, registers the core listeners, installs a new
     * empty adapter, restores any saved draft with its mentions, and schedules the "@" hint.
     * Messages are loaded later, in onResume.
     */
    private void initGroupChat() {
        groupInfo = getGroupInfo(groupId);
        if (groupInfo == null) {
            ChatModeManager.getInstance().exitChat(getHostActivity(), true);
            return;
        }

        // setChatBackground returns false when there is no parent layout (it also exits the chat)
        // or no group info, and setup stops there.
        boolean useOk = setChatBackground(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight() - ScreenUtil.getStatusBarHeight());
        if (!useOk) {
            return;
        }


        bottomFragment = (ChatBottomFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.fragment_bottom);
        voiceRecordHintView = bottomFragment.voiceHintView;
        voiceRecordHintView.setMode(0);

        bottomFragment.applyTheme(R.style.ChatActivity_Theme_Normal);
        bottomFragment.resetLayout();
        listHeadView.hideHeader();
        selfUserName = CoreManager2.getInstance().getAccountModule().getAccountInfo().getUserName();
        newMsgIcon.setVisibility(View.GONE);

        updateTitle();


        bottomFragment.setTargetUser(groupId);


        if (atSelectView != null) {
            atSelectView.setGroupId(groupInfo.getGroupId());
            atSelectView.loadMembers();
            // Picking a member completes the typed mention without a new "@" and closes the
            // picker. Scrolling the picker hides the keyboard, an empty result hides the picker,
            // and a finished load reapplies the filter with the current mention list.
            atSelectView.setOnItemClickMemberListener(new AtSelectGroupMemberView.OnMemberSelectListener() {
                @Override
                public void onMemberSelected(GroupMemberInfo info) {
                    insertAtMember(info, false);
                    hideAtSelectView();
                }

                @Override
                public void onScrolled() {
                    KeyboardUtil.hideSoftInput(bottomFragment.editText);
                }

                @Override
                public void onEmpty() {
                    hideAtSelectView();
                }

                @Override
                public void onLoaded() {
                    if (atMembers != null && atMembers.size() > 0) {
                        atSelectView.filterMembers(null, atMembers);
                    }
                }
            });

            if (atMembers == null) {
                atMembers = new ArrayList<GroupMemberInfo>();
            }
        }


        bottomFragment.voiceGate = bottomCheckListener;


        bottomFragment.inputListener = bottomSendListener;

        // The send-result callback turns null server ids and statuses into 0 before passing them
        // to onChatSend, which takes plain ints.
        mActivity.registerListener(ImCoreProvider.getInstance().getChatModule(), new ChatCallback() {
            @Override
            public void onNewMsg(ChatMsg chatMsg) {
                chatEventListener.onChatMsg(chatMsg);
            }

            @Override
            public void onSendResult(int sendType, String chatFriend, String clientMsgId, Integer serverMsgId, Integer status) {
                chatEventListener.onChatSend(sendType, chatFriend, clientMsgId, serverMsgId == null ? 0 : serverMsgId,
                        status == null ? 0 : status);
            }
        });
        // One listener object receives events from the chat manager and from the media, video,
        // file and voice modules, so every handler in it must filter by client id.
        mActivity.registerListener(ImCoreProvider.getInstance().getChatManager(), chatEventListener);
        mActivity.registerListener(ImCoreProvider.getInstance().getMediaModule(), chatEventListener);
        mActivity.registerListener(ImCoreProvider.getInstance().getVideoBusiness(), chatEventListener);
        mActivity.registerListener(ImCoreProvider.getInstance().getFileBusiness(), chatEventListener);
        mActivity.registerListener(ImCoreProvider.getInstance().getVoiceBusiness(), chatEventListener);

        if (!TextUtils.isEmpty(targetClientMsgId)
                && !TextUtils.isEmpty(lastClientMsgId) && !targetClientMsgId.equals(lastClientMsgId)) {
            ChatMsg msg = getChatManager().getChatMsg(groupInfo.getGroupUserName(), targetClientMsgId);
            ChatMsg msgLast = getChatManager().getChatMsg(groupInfo.getGroupUserName(), lastClientMsgId);

            if (msg != null && msgLast != null) {
                msgLast.getId().longValue();
                msg.getId().longValue();
            }
        }

        ArrayList<ChatMsg> msgList = new ArrayList<>();

        // Each setup creates a new adapter with an empty list, and the adapter keeps a reference
        // to the list view.
        messageAdapter = new GroupChatMsgAdapter(mActivity, groupInfo);
        messageAdapter.textHelper.setChatActionListener(msgActionListener);
        listView.setAdapter(messageAdapter);
        messageAdapter.listView = listView;
        messageAdapter.replaceMessages(msgList);

        messageAdapter.setMessageListener(msgItemListener);

        // Sender nicknames are shown according to a group setting bit.
        messageAdapter.setShowNickName(GroupSettingUtil.isBit64Set(groupInfo));


        if (messageAdapter.getCount() >= PAGE_SIZE) {
            listHeadView.showLoadMore();
        }

        scrollToBottom();
        String draft = GroupSettingUtil.getDraftText(groupInfo);
        bottomFragment.clearInput();
        // A stored draft is restored once. Its mentions are parsed from the group settings and
        // appended with their spans, then the stored draft is cleared and the picker hidden.
        if (!TextUtils.isEmpty(draft)) {
            atMembers = GroupSettingUtil.parseSelectedMembers(groupInfo);

            bottomFragment.appendMention(draft, atMembers);

            CoreManager2.getInstance().getGroupModule();
            GroupManager.clearGroupDraft(groupInfo);

            hideAtSelectView();
        }
        // When the target message is in the adapter, showAtUserMsg runs 300 ms later on the
        // handler. By then the scroll listener has updated the visible range the check relies on.
        if (!TextUtils.isEmpty(targetClientMsgId)) {
            int tempInt = findMsgIndex(targetClientMsgId);
            if (tempInt != -1) {
                final ChatMsg atMsg = messageAdapter.getMessage(tempInt);

                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        showAtUserMsg(atMsg);
                    }
                }, 300);
            }
        }
    }

    // Shows the "@me" hint bar when the message mentioning the current user is off screen.
    private void showAtUserMsg(ChatMsg msg) {
        if (isChatActive) {
            return;
        }
        // Last adapter position on screen. For example, first 5 and count 8 gives 12.
        int lastVisibleIndex = firstVisibleIndex + visibleItemCount - 1;
        if (msg.atUserName == null) {
            return;
        }
        String userName = CoreManager2.getInstance().getCurrentUser().getUserName();
        int length = msg.atUserName.length;
        // Only the first entry matching the current user counts. The bar is filled and retargeted
        // only when that message is off screen and the bar is not already showing, and the method
        // returns after that entry either way.
        for (int i = 0; i < length; i++) {
            if (userName.equals(msg.atUserName[i])) {
                int index = findMsgIndex(msg.getClientMsgID());
                boolean inScreen = index != -1 && index >= firstVisibleIndex && index <= lastVisibleIndex;
                if (!inScreen) {
                    String clientMsgId = msg.getClientMsgID();
                    msg.getChatFriend();
                    String nickName = ContactNameUtil.stripBrackets(msg.getGroupMemberDisplayName());
                    String content = msg.getContent();
                    if (!atUserMsgView.isShown()) {
                        atUserMsgView.talkroomView.setVisibility(View.GONE);
                        atUserMsgView.atView.setVisibility(View.VISIBLE);
                        atUserMsgView.nameText.setText(nickName + ":");
                        Spannable spannable = SpannableUtils.getEmojiSpannable(atUserMsgView.getContext(), content,
                                (int) atUserMsgView.contentText.getTextSize());
                        atUserMsgView.contentText.setText(spannable);
                        atUserMsgView.setVisibility(View.VISIBLE);
                        targetClientMsgId = clientMsgId;
                    }
                }
                return;
            }
        }
    }

    /**
     * Acts only while the header reports the load-more state. Its animation listener, built once
     * and reused, runs the database query after the expand and inserts the rows after the
     * collapse. Setting the state to true starts the cycle, and the header stays unclickable until
     * the task finishes, so repeated taps cannot start overlapping loads.
     */
    final void loadMoreHistory() {

        if (listHeadView != null && listHeadView.getLoadMoreState()) {

            olderMsgs.clear();
            if (loadMoreListener == null) {
                loadMoreListener = new ChatListHeadView.AnimationListener() {

                    @SuppressLint("HandlerLeak")
                    @Override
                    public void onExpandFinished() {
                        CustomAsyncTask loadTask = new CustomAsyncTask() {

                            @Override
                            protected Object doInBackground(Object... params) {
                                // Nothing is fetched when the adapter is empty or its first
                                // message has id 0, because the query needs a real id to read
                                // before.
                                if (messageAdapter == null ||
                                        messageAdapter.getCount() == 0
                                        || messageAdapter.getMessage(0).getId().longValue() == 0) {
                                    return null;
                                }

                                olderMsgs.clear();
                                int count = PAGE_SIZE;
                                // Fetches up to PAGE_SIZE messages older than the id of the first
                                // message in the adapter into the shared olderMsgs list.
                                olderMsgs.addAll(getChatManager().getMsgsBefore(groupId,
                                        messageAdapter.getMessage(0).getId().longValue(), count));

                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                return null;
                            }

                            @Override
                            protected void onPostExecute(Object result) {
                                // Clears the loading state and makes the header clickable again.
                                // The fetched rows are inserted in onCollapseFinished, not here.
                                listHeadView.setState(false);
                                listHeadView.setClickable(true);

                                super.onPostExecute(result);
                            }
                        };
                        try {
                            if (DeviceUtils.hasHoneycomb()) {
                                loadTask.executeOnExecutor(CustomAsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                loadTask.execute();
                            }
                        } catch (RejectedExecutionException ree) {
                            ree.printStackTrace();
                        }
                    }

                    @Override
                    public void onCollapseFinished() {
                        int loadCount = 0;
                        // The batch goes in front of the existing rows and the selection moves to
                        // its size. For example, 20 older rows added to 20 existing ones give 40
                        // rows with the selection at 20.
                        if (olderMsgs != null && olderMsgs.size() > 0) {
                            Logger.debug(TAG, "old count = " + messageAdapter.getCount() + " new old = " + olderMsgs.size());
                            loadCount = olderMsgs.size();
                            messageAdapter.messages.addAll(0, olderMsgs);
                            olderMsgs.clear();
                            messageAdapter.refresh();
                            listView.setSelection(loadCount);
                        }
                        Logger.debug(TAG, "loadMore");
                        // An empty batch hides the header, so no more loads are offered until a
                        // full page is present again.
                        if (loadCount == 0) {
                            listHeadView.hideHeader();
                        }
                    }

                };
            }

            listHeadView.setmAnimationListener(loadMoreListener);
            listHeadView.setState(true);
            listHeadView.setClickable(false);
        }
    }

    /**
     * Reloads messages on each resume. An adapter that already holds a full page reloads
     * everything from its first message's id onward, keeping the loaded history without scrolling.
     * Otherwise it loads the newest PAGE_SIZE messages and scrolls to the bottom. It then sets the
     * header, clears the stored draft, cancels notification 0, and refreshes the nickname setting
     * and background. Some activity results and the photo browser also call it directly.
     */
    @Override
    public void onResume() {
        super.onResume();
        isChatActive = true;
        boolean hasLoaded = false;

        if (!TextUtils.isEmpty(groupId)) {

            if (groupInfo == null) {
                groupInfo = getGroupInfo(groupId);
            }

            if (groupInfo != null) {
                selfUserName = CoreManager2.getInstance().getAccountModule().getAccountInfo().getUserName();
                updateTitle();
                ArrayList<ChatMsg> list;
                if (messageAdapter.getCount() >= PAGE_SIZE) {
                    list = getChatManager().getMsgsFrom(groupId, messageAdapter.getMessage(0).getId().longValue());
                    hasLoaded = true;
                } else {
                    list = getChatManager().getMsgsBefore(groupId, 0, PAGE_SIZE);
                }
                messageAdapter.replaceMessages(list);
                if (!hasLoaded) {
                    scrollToBottom();
                }

                // The header is shown only when at least a full page is present.
                if (messageAdapter != null && messageAdapter.getCount() < PAGE_SIZE && listHeadView != null) {
                    listHeadView.hideHeader();
                } else if (messageAdapter != null && messageAdapter.getCount() >= PAGE_SIZE && listHeadView != null) {
                    listHeadView.showLoadMore();
                }
                // Drafts are restored in initGroupChat, so a draft still stored at resume is
                // cleared.
                String content = GroupSettingUtil.getDraftText(groupInfo);
                if (!TextUtils.isEmpty(content)) {
                    CoreManager2.getInstance().getGroupModule();
                    GroupManager.clearGroupDraft(groupInfo);
                }

                NotificationManager notifier = NotificationHelper.getInstance(getActivity()).getNotificationManager();
                if (notifier != null) {
                    notifier.cancel(null, 0);
                }

                messageAdapter.setShowNickName(GroupSettingUtil.isBit64Set(groupInfo));
                setChatBackground(ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight() - ScreenUtil.getStatusBarHeight());

                // Focus moves from the input to the list so the keyboard stays closed on return.
                bottomFragment.editText.clearFocus();
                KeyboardUtil.hideSoftInput(bottomFragment.editText);
                listView.requestFocus();
            }
        }
    }

    /**
     * Runs its work only once per resume. It stops audio playback, clears the group's unread
     * count, and saves non-empty input together with atMembers as the group draft.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (isChatActive) {
            isChatActive = false;

            if (unreadLayout != null) {
                unreadLayout.setVisibility(View.GONE);
            }

            AudioPlayer.getInstance().stop();

            CoreManager2.getInstance().getUnreadModule().clearUnread(groupId);

            String content = bottomFragment.getInputText();
            if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(groupId)) {
                CoreManager2.getInstance().getGroupModule();
                GroupManager.saveGroupSelectedMembers(groupInfo, content, atMembers);
            }
        }
    }

    /**
     * Stops any running voice recording when the fragment is no longer visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (audioManager != null) {
            audioManager.stop();
        }
    }

    /**
     * Rereads group info and leaves the chat if the group no longer exists.
     */
    @Override
    public final void onRestart() {
        groupInfo = getGroupInfo(groupId);

        if (groupInfo == null) {
            ChatModeManager.getInstance().exitChat(getHostActivity(), true);
        }
    }

    /**
     * Only RESULT_OK results are handled, chosen by request code. Codes 21 and 22 send a camera
     * image or the selected photos, 23 and 4 form the record and preview loop for video, 7 handles
     * group settings, 11 sends a location, 24 asks to send a card, 8 and 20 close screens, and 15
     * reruns onResume.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode) {
                case 21:
                {
                    String filePath = MediaFragment.getCameraImagePath();
                    getChatPresenter().sendImageFile(filePath, 2, false, true);
                    Logger.debug(TAG, "CHAT_CAMERA_PICKED_WITH_DATA");
                }
                break;

                case 22:
                {
                    if (PhotoSelectManager.getInstance().getCount() != 0) {
                        getChatPresenter().sendSelectedPhotos(2);
                        StatisticsAgent.getInstance().onEvent("01000018");
                    }
                }
                break;

                case 23:

                    String clientId = data.getStringExtra("key_video_client_id");
                    int videoLength = data.getIntExtra("key_video_time_length", 0);
                    // Clips shorter than 3 seconds are refused: a length of 2 shows a toast, while
                    // 3 opens the preview with request code 4.
                    if (videoLength < 3) {
                        ToastUtils.show(R.string.chat_msg_too_short);
                        StatisticsAgent.getInstance().onEvent("01000039");
                    } else {
                        VideoPreviewActivity.start(mActivity, clientId, videoLength, 4);
                    }
                    break;


                case 4:
                    int resultDo = data.getIntExtra(VideoPreviewActivity.extraType, 0);
                    // Preview result 5 records again into a new file name built from the own user
                    // name, the group and the current time. Result 6 sends the previewed video and
                    // scrolls to the bottom after the next layout.
                    if (5 == resultDo) {
                        String videoRid = ChatFileNameBuilder.build("IGG_VIDEO",
                                selfUserName, groupId, System.currentTimeMillis());
                        VideoRecordActivity.startForResult(23,
                                mActivity, videoRid);
                    } else if (6 == resultDo) {
                        String videoFile = data.getStringExtra(VideoPreviewActivity.extraClientId);
                        int videoLen = data.getIntExtra(VideoPreviewActivity.extraLength, 0);
                        getChatPresenter().sendVideoMsg(videoFile, 2, videoLen);

                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollToBottom();
                            }
                        });
                    }
                    break;

                case 7:
                    // A clear-history value of 2 empties the list at once, and a quit value of 1
                    // leaves the chat.
                    int type = data.getIntExtra("clear_chat_history", 0);
                    if (type == 2) {
                        messageAdapter.clearMessages();
                        messageAdapter.notifyDataSetChanged();
                    }

                    int quitType = data.getIntExtra("discussion_group_quit", 0);
                    if (quitType == 1) {
                        ChatModeManager.getInstance().exitChat(getHostActivity(), true);
                    }

                    break;

                case 11:
                    getChatPresenter().sendLocationMsg(data, 2, "", 0.0, 0.0, "");
                    StatisticsAgent.getInstance().onEvent("01000023");
                    break;

                case 24:
                    showSendConfirmDialog(data.getStringExtra("friend_name"), 2);
                    break;
                case 8:
                    ChatModeManager.getInstance().exitChat(getHostActivity(), true);
                    break;

                case 20:
                    ChatModeManager.getInstance().closePhotoBrowse(getHostActivity());
                    break;

                case 15:
                    onResume();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Empties the adapter before the fragment is torn down.
     */
    @Override
    public void onDestroy() {
        if (messageAdapter != null) {
            messageAdapter.clearMessages();
            messageAdapter.notifyDataSetChanged();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * The unread bar and its delete button both cancel the hide timer first, so the runnable
     * cannot run against a bar that is already gone.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_delete:
                if (hideUnreadRunnable != null) {
                    mHandler.removeCallbacks(hideUnreadRunnable);
                    hideUnreadRunnable = null;
                }
                unreadLayout.setVisibility(View.GONE);
                break;

            case R.id.ll_unread:
                if (hideUnreadRunnable != null) {
                    mHandler.removeCallbacks(hideUnreadRunnable);
                    hideUnreadRunnable = null;
                }
                unreadLayout.setVisibility(View.GONE);

                // Tapping the unread bar replaces the list with a type-10 marker row followed by
                // the newest unreadCount messages. The marker takes the id of the first real
                // message, so later history loads read before it.
                ArrayList<ChatMsg> list = new ArrayList<ChatMsg>();

                ChatMsg msg = new ChatMsg();
                msg.setMsgType(10);
                list.add(msg);

                list.addAll(getChatManager().getMsgsBefore(groupId, 0, unreadCount));

                if (list.size() >= 2) {
                    msg.setId(list.get(1).getId());
                }
                messageAdapter.replaceMessages(list);

                // Up to 50 rows scroll smoothly to the top, for example 12 unread give 13 rows.
                // Larger lists jump after the next layout and are redrawn 500 ms later if the
                // fragment is still visible.
                if (messageAdapter.getCount() <= 50) {
                    scrollToTop(true);
                } else {
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollToTop(false);
                        }
                    });

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (messageAdapter != null && isVisible()) {
                                messageAdapter.notifyDataSetChanged();
                            }
                        }
                    }, 500);
                }
                break;

            case R.id.btn_title_bar_right:
                DiscussionGroupSettingActivity.start(mActivity, groupId);
                break;
            case R.id.rl_lock:

                StatisticsAgent.getInstance().onEvent("01020400");
                VideoGroupLauncher.launch(getActivity(), groupId, 2);
                break;
            case R.id.chat_view_showcount:
                scrollToBottom();
                break;

            case R.id.chat_list_parentview:
                loadMoreHistory();
                break;
            case R.id.chat_title_back:
                KeyboardUtil.hideSoftInput(mActivity.getCurrentFocus());

                ChatModeManager.getInstance().exitChat(getHostActivity(), false);

                hideAtSelectView();
                break;
        }
    }

    /**
     * Any touch on the list hides the keyboard and collapses the bottom panels. It returns false,
     * so the list still scrolls and handles clicks.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.listview:
                FragmentActivity activity = getHostActivity();
                if (activity != null) {
                    View tempView = activity.getWindow().peekDecorView();
                    if (tempView != null) {
                        KeyboardUtil.hideSoftInput(tempView);
                    }
                }
                bottomFragment.resetLayout();
                break;
        }
        return false;
    }

    /**
     * Appends a message for this group only. Scrolling to the bottom happens only when asked for.
     */
    @Override
    public final void onMsgInserted(ChatMsg msg, boolean needAnimaitonScroll) {
        if (msg == null
                || !groupId.equals(msg.getChatFriend())) {
            return;
        }

        messageAdapter.appendMessage(msg);
        if (needAnimaitonScroll) {
            scrollToBottom();
        }
    }

    /**
     * Checks the group, then posts the insert to mHandler. The send flag becomes the scroll flag,
     * so sent messages scroll the list and received ones do not.
     */
    @Override
    public final void onMsgAdded(final ChatMsg msg, final boolean send, boolean last) {
        if (msg == null
                || !groupId.equals(msg.getChatFriend())) {
            return;
        }
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                onMsgInserted(msg, send);
            }
        });
    }

    @Override
    public final void onMsgFailed(String clientMsgId, int errCode, boolean inSequence) {
    }

    /**
     * Uses the loose lookup. An empty file name keeps the existing path, while the width and
     * height are always overwritten.
     */
    @Override
    public final void onMediaMsgUpdated(String clientMsgId, int status, boolean fromSend, String fileName, int height, int width) {
        int index = findMsgIndex(clientMsgId);
        if (index != -1) {
            ChatMsg msg = messageAdapter.getMessage(index);
            if (msg != null) {
                msg.setStatus(status);
                if (!TextUtils.isEmpty(fileName)) {
                    msg.setFilePath(fileName);
                }
                msg.setWidth(width);
                msg.setHeight(height);
                messageAdapter.setMessageAt(index, msg);

                refreshItemIfVisible(index);
            }
        }
    }

    /**
     * needAnim is not passed on, and msgId 0 leaves the server id unchanged.
     */
    final void updateMsgStatus(String clientMsgId, int status, boolean needAnim,
                               String fileName) {
        updateMsgStatusAndRefresh(clientMsgId, status, false, fileName, 0);
    }

    private void updateMsgStatusAndRefresh(String clientMsgId, int status, boolean needAnim,
                                           String fileName, long msgId) {
        // Strict lookup, which skips rows with an empty client id. A non-zero msgId is stored as
        // the int server id.
        int index = findMsgIndexStrict(clientMsgId);
        if (index != -1) {
            ChatMsg msg = messageAdapter.getMessage(index);
            if (msg != null) {
                msg.setStatus(status);
                if (msgId != 0) {
                    msg.setServerMsgID((int) msgId);
                }
                if (fileName != null) {
                    msg.setFilePath(fileName);
                }

                messageAdapter.setMessageAt(index, msg);
            }
            refreshItemIfVisible(index);
        }
    }

    /**
     * Turns an adapter index into a child index by subtracting the first visible position minus
     * the header count. For example, first visible 11 with one header gives 10, so index 14 is
     * child 4. Only a non-null child, meaning the row is on screen, redraws the whole adapter;
     * rows off screen pick up the change when they are rebound.
     */
    private void refreshItemIfVisible(final int index) {
        int listViewFirst = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
        if (listView.getChildAt(index - listViewFirst) != null) {
            messageAdapter.refresh();
        }
    }

    /**
     * Forces always-scroll and selects the last position, which is getCount because the header
     * takes position 0. It does this only with more than one message. The posted reset to normal
     * mode keeps later arrivals from pulling the list down.
     */
    final void scrollToBottom() {
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        if (messageAdapter.messages.size() > 1) {
            listView.setSelection(messageAdapter.getCount());
        }
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
            }
        });
    }

    boolean smoothScrollPending;
    Handler mHandler = new Handler();
    ArrayList<ChatMsg> olderMsgs = new ArrayList<ChatMsg>();

    private ChatListHeadView.AnimationListener loadMoreListener;
    Runnable hideUnreadRunnable;

    /**
     * Row callbacks from the adapter. A media tap opens the photo browser, whose close restores
     * the status bar and may reload the chat, and a name action inserts a new "@" mention.
     */
    BaseChatAdapter.ChatMsgListener msgItemListener = new BaseChatAdapter.ChatMsgListener() {

        @Override
        public void onMsgChanged(ChatMsg msg) {
            KeyboardUtil.hideSoftInput(bottomFragment.editText);
            ChatModeManager.getInstance().showPhotoBrowse(getHostActivity(), msg, new ChatPhotoBrowseFragment.OnCloseListener() {

                @SuppressLint("ResourceAsColor")
                @Override
                public void onClose(boolean needChatBars) {


                    mActivity.setStatusBarColor(R.color.base_status_bar);
                    if (needChatBars) {
                        onResume();
                    }
                }
            });
        }

        @Override
        public void onNameChanged(String userName, String nickName) {
            GroupMemberInfo selectInfo = new GroupMemberInfo();
            selectInfo.setUserName(userName);
            selectInfo.setNickName(nickName);
            // Flag -1 marks a member built from a row's sender rather than loaded from the group
            // list. needAt true appends a full "@name" span.
            selectInfo.setFlag(-1);
            insertAtMember(selectInfo, true);
        }
    };

    /**
     * Follows the same transcript-mode pattern as scrollToBottom. A smooth scroll sets
     * smoothScrollPending, so the scroll listener keeps going until position 0 is first.
     */
    final void scrollToTop(boolean smooth) {
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        if (messageAdapter.messages.size() > 1) {
            if (smooth) {
                smoothScrollPending = true;
                listView.smoothScrollToPosition(0);
            } else {
                listView.setSelection(0);
            }
        }
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
            }
        });
    }

    /**
     * Linear scan over adapter positions, not list positions, since the header is not counted. It
     * returns the first match, or -1 for an empty id, no adapter or no match.
     */
    final int findMsgIndex(String clientMsgId) {
        int index = -1;
        if (!TextUtils.isEmpty(clientMsgId) && messageAdapter != null) {
            final int cnt = messageAdapter.getCount();
            for (int i = 0; i < cnt; i++) {
                ChatMsg msg = messageAdapter.getMessage(i);
                if (msg != null && clientMsgId.equals(msg.getClientMsgID())) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * Like findMsgIndex but scans the adapter's message list directly and skips messages whose own
     * client id is empty.
     */
    private int findMsgIndexStrict(String clientMsgId) {
        int index = -1;
        if (!TextUtils.isEmpty(clientMsgId)) {
            int cnt = messageAdapter.messages.size();
            for (int i = 0; i < cnt; i++) {
                ChatMsg msg = messageAdapter.getMessage(i);
                if (msg != null) {
                    String clientMsgIDSrc = msg.getClientMsgID();
                    if (!TextUtils.isEmpty(clientMsgIDSrc)) {
                        if (clientMsgIDSrc.equals(clientMsgId)) {
                            index = i;
                            break;
                        }
                    }
                }
            }
        }
        return index;
    }

    /**
     * Returns null for a null id or a group the group module does not know.
     */
    private static GroupInfo getGroupInfo(String groupId) {
        GroupInfo group = null;
        if (groupId != null) {
            group = CoreManager2.getInstance().getGroupModule().getGroupByUserName(groupId);
        }
        return group;
    }

    @Override
    public final void onResize(int w, int h, int oldw, int oldh) {
        // The first shrink with a known old height sets hasUserScrolled, and it stays set.
        if (h < oldh && oldh != 0 && !hasUserScrolled) {
            hasUserScrolled = true;
        }

        // Only positive sizes rebuild the background for the new height.
        if (w > 0 && h > 0) {
            setChatBackground(w, h);
        }
    }

    /**
     * Applies the group's chat background. It returns false without a parent layout (also exiting
     * the chat) or without group info (plain colour). An empty or "chat_bg_white" setting uses the
     * colour. The cache holds the full bitmap under its path and a crop under path plus height, so
     * a cached crop is used at once. Otherwise a single background task decodes, scales and crops
     * the image, and the method returns true without waiting.
     */
    private boolean setChatBackground(final int width, final int height) {
        boolean ret = false;
        if (parentLayout == null) {
            ChatModeManager.getInstance().exitChat(getHostActivity(), true);
            return ret;
        }

        if (groupInfo == null) {
            parentLayout.setBackgroundResource(R.color.chat_bg_color);
            return ret;
        }

        final String bg = GroupSettingUtil.getChatBackground(groupInfo);
        if (TextUtils.isEmpty(bg) || "chat_bg_white".equals(bg)) {
            parentLayout.setBackgroundResource(R.color.chat_bg_color);
            return true;
        }
        Bitmap bmp = ImageCache.getInstance().get(bg);
        if (bmp == null || bmp.isRecycled()) {
            // The full bitmap is missing or recycled, so every crop recorded for this path is
            // removed from the cache and rebuilt from the decoded file.
            for (Integer tempHeight : pendingBackgroundSizes) {
                ImageCache.getInstance().remove(bg + tempHeight);
            }
        } else {
            Bitmap cacheBmp = ImageCache.getInstance().get(bg + height);
            if (cacheBmp != null) {
                try {
                    if (!cacheBmp.isRecycled()) {
                        BitmapDrawable bd = new BitmapDrawable(getResources(), cacheBmp);
                        parentLayout.setBackgroundDrawable(bd);

                        return true;
                    }
                } catch (Throwable e) {
                }
            }
        }

        // A load already running will set the background, so no second task is started.
        if (backgroundLoading) {
            return true;
        }

        if (!pendingBackgroundSizes.contains(height)) {
            pendingBackgroundSizes.add(height);
        }

        CustomAsyncTask<Void, Void, Bitmap> loadTask = new CustomAsyncTask<Void, Void, Bitmap>() {

            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);

                backgroundLoading = false;
                if (result != null) {
                    try {
                        if (!result.isRecycled()) {
                            BitmapDrawable bd = new BitmapDrawable(getResources(), result);
                            parentLayout.setBackgroundDrawable(bd);
                        }
                    } catch (Throwable e) {
                    }
                }
            }

            @Override
            protected Bitmap doInBackground(Void... params) {
                // Tries the crop for this height, then the cached full bitmap, then decodes the
                // file. The full bitmap is cached before scaling.
                backgroundLoading = true;
                Bitmap bgBmp = ImageCache.getInstance().get(bg + height);
                if (bgBmp != null && !bgBmp.isRecycled()) {
                    return bgBmp;
                }

                bgBmp = ImageCache.getInstance().get(bg);
                if (bgBmp == null || bgBmp.isRecycled()) {
                    bgBmp = ImageUtil.decodeFile(bg);
                }
                if (bgBmp == null || bgBmp.isRecycled()) {
                    return null;
                }
                ImageCache.getInstance().put(bg, bgBmp);

                if (bgBmp.getWidth() != width
                        || bgBmp.getHeight() != height) {

                    int screenWidth = ScreenUtil.getScreenWidth();
                    int screenHeight = ScreenUtil.getScreenHeight() - ScreenUtil.getStatusBarHeight();

                    // Scales by the larger of the two screen ratios so the image covers the
                    // screen. For example, 720x1280 on a 1080x1776 area gives 1.5 and 1.3875, so
                    // it uses 1.5 and produces 1080x1920.
                    float scaleWidth = ((float) screenWidth) / bgBmp.getWidth();
                    float scaleHeight = ((float) screenHeight) / bgBmp.getHeight();
                    float myScale = scaleWidth > scaleHeight ? scaleWidth : scaleHeight;

                    Matrix matrix = new Matrix();

                    matrix.postScale(myScale, myScale);

                    try {
                        bgBmp = Bitmap.createBitmap(bgBmp, 0, 0, bgBmp.getWidth(), bgBmp.getHeight(), matrix, true);
                    } catch (Throwable e) {
                    }
                }

                // A bitmap still smaller than the requested size in either dimension is not used.
                if (bgBmp == null || bgBmp.isRecycled()
                        || bgBmp.getWidth() < width
                        || bgBmp.getHeight() < height) {
                    return null;
                }

                Bitmap bgThumb = null;
                try {
                    // Crops the requested size, centred horizontally and anchored at the top. For
                    // example, 1080 wide at width 1080 starts at x 0 and keeps rows 0 to height
                    // minus 1. The crop is cached under path plus height.
                    bgThumb = Bitmap.createBitmap(bgBmp, (bgBmp.getWidth() - width) / 2, 0, width, height, null, true);
                    if (bgThumb != null && !bgThumb.isRecycled()) {
                        ImageCache.getInstance().put(bg + height, bgThumb);
                    }
                } catch (Throwable e) {
                }
                return bgThumb;
            }
        };

        if (!backgroundLoading) {
            if (DeviceUtils.hasHoneycomb()) {
                loadTask.executeOnExecutor(CustomAsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                loadTask.execute();
            }
        }
        return true;
    }

    /**
     * Returns true only when the picker was visible and has been hidden.
     */
    public final boolean hideAtSelectView() {
        boolean hidden = false;
        if (atSelectView.isVisible()) {
            Logger.debug("AtSelectGroupMemberView", "hiddenView");
            atSelectView.setVisibility(View.GONE);
            hidden = true;
        }
        return hidden;
    }

    ChatBottomFragment.ChatInputListener bottomSendListener = new ChatBottomFragment.ChatInputListener() {

        // Text with mentions goes out as group text carrying the member list, which is then
        // cleared. Plain text goes out with type 2. The input is cleared in both cases.
        @Override
        public void onSendMessage(String content) {
            if (atMembers != null && atMembers.size() > 0) {
                getChatPresenter().sendGroupTextMsg(content, atMembers);
                atMembers.clear();
            } else {
                getChatPresenter().sendTextMsg(null, 2, content, true, "");
            }
            bottomFragment.clearInput();
        }

        public void onSendImage(String filePath, boolean isSend) {
            getChatPresenter().sendImageFile(filePath, 2, isSend, false);
        }

        @Override
        public void onVoiceRecorded(String filePath, int second) {
            getChatPresenter().sendVoiceMsg(filePath, 2, second);
        }

        @Override
        public void onInputAttach(String emojiId, String emojiName, String md5, boolean isGif) {
            getChatPresenter().sendEmojiMsg(null, 2,
                    emojiId, emojiName, md5, isGif);
        }


        // Focusing the input sets always-scroll, so the list follows the keyboard. The global
        // layout listener returns it to normal when the keyboard closes.
        @Override
        public void onInputFocused() {
            if (listView != null) {
                listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            }
            if (messageAdapter != null) {
                messageAdapter.refresh();
            }
        }

        @Override
        public void onInputChanged(String oldContent, int position, CharSequence content, int key) {

            // Skips exactly one change, the one caused by insertAtMember's own append.
            if (ignoreAtTextChange) {
                ignoreAtTextChange = false;
                return;
            }
            // A key value above 2 closes the picker and skips all mention parsing.
            if (key > 2) {
                hideAtSelectView();
                return;
            }
            String keyWord = content.toString();

            // With no previous text nothing can be mentioned, so the mention list is emptied.
            if (TextUtils.isEmpty(oldContent)) {
                if (atMembers != null) {
                    atMembers.clear();
                }
                hideAtSelectView();
                return;
            }
            // The position comes as start minus the replaced count; the replaced and added counts
            // turn it into the index just before where the edited text ends.
            position += content.length() + key - 1;
            // Clamps the end index: an out-of-range value uses the whole old text, otherwise the
            // index past the character is used. For example, "hi @bo" with position 5 becomes 6,
            // so content2 is the whole text.
            if (position + 1 > oldContent.length() || position + 1 < 0) {
                position = oldContent.length();
            } else {
                position++;
            }
            String content2 = oldContent.substring(0, position);
            // A tab ends a completed mention, so the last "@" and the last tab before the cursor
            // decide whether a mention is being typed.
            int atIndex = content2.lastIndexOf("@");
            int spaceInedx = content2.lastIndexOf("\t");

            // Editing a tab that follows an "@" deletes the whole mention: the name is dropped
            // from atMembers, the text is rebuilt without it, the remaining mentions are
            // re-spanned, and the caret moves to the end.
            if ("\t".equals(keyWord) && atIndex != -1) {

                String userNickName = oldContent.substring(atIndex + 1, position);
                if (!TextUtils.isEmpty(userNickName) && userNickName.startsWith("\uAAAA")) {
                    userNickName = userNickName.replace("\uAAAA", "");
                }
                removeAtMember(userNickName);

                String start = oldContent.substring(0, atIndex);
                String end = oldContent.substring(position, oldContent.length());

                Spannable mtSpan = SpanUtils.buildAtSpannable(mActivity, start + end,
                        atMembers, (int) bottomFragment.editText.getTextSize());
                if (mtSpan != null) {
                    bottomFragment.editText.setText(mtSpan);
                } else {
                    bottomFragment.editText.setText(start + end);
                }
                bottomFragment.editText.setSelection(bottomFragment.editText.length());
                return;
            }
            final int MEANLESS = -1;
            int startIndex = atIndex;

            // An "@" not preceded by a tab or space may sit inside earlier text. The start then
            // moves to the first "@" in the text, or, if a tab exists, to the first "@" after the
            // last tab.
            if (atIndex > 0) {
                String lastChar = content2.substring(atIndex - 1, atIndex);
                if (!"\t".equals(lastChar) && !" ".equals(lastChar)) {
                    String prevContent2 = content2.substring(0, atIndex);
                    int atIndex0 = prevContent2.indexOf("@");
                    if (atIndex0 != -1) {
                        String prevContent3 = prevContent2.substring(atIndex0, prevContent2.length());
                        startIndex = atIndex0;

                        int spaceIndex0 = content2.lastIndexOf("\t");
                        if (spaceIndex0 != -1) {
                            startIndex = content2.indexOf("@", spaceIndex0);
                        }
                    }
                }
            }


            // A tab after the start means that mention is already complete.
            if (spaceInedx > startIndex) {
                startIndex = MEANLESS;
            }


            // Without an open mention, a lone "@" closes the picker, and a change of "@" through a
            // closing tab removes that member by its cleaned name. Nothing else happens.
            if (startIndex == MEANLESS || (keyWord.indexOf("@") == 0
                    && keyWord.lastIndexOf("\t") == keyWord.length() - 1)) {

                if ("@".equals(keyWord)) {
                    hideAtSelectView();
                    return;
                } else if (keyWord.indexOf("@") == 0
                        && keyWord.lastIndexOf("\t") == keyWord.length() - 1) {
                    keyWord = keyWord.replace("@", "");
                    keyWord = keyWord.replace("\t", "");
                    keyWord = keyWord.replace("\uAAAA", "");
                    removeAtMember(keyWord);
                }
                return;
            }
            // The character before the start must be a tab, space or "@", with a run of "@" walked
            // back to its first one. Any other character, as in "a@b", shows no picker.
            if (startIndex > 0) {
                String lastChar = content2.substring(startIndex - 1, startIndex);
                if ("\t".equals(lastChar) || " ".equals(lastChar) || "@".equals(lastChar)) {
                    while (lastChar != null && "@".equals(lastChar)) {
                        startIndex--;
                        if (startIndex > 0) {
                            lastChar = content2.substring(startIndex - 1, startIndex);
                        } else {
                            lastChar = null;
                        }
                    }
                } else {
                    return;
                }
            }
            // The prefix is the text between the "@" and the cursor, or null when nothing follows
            // it. The picker slides in only when filterMembers reports matches, and an open picker
            // is refiltered.
            String prefix = null;
            if (position > startIndex) {
                prefix = content2.substring(startIndex + 1, content2.length());
            }
            if (!atSelectView.isVisible()) {

                if (atSelectView.filterMembers(prefix, atMembers)) {
                    atSelectView.setVisibility(View.VISIBLE);
                    atSelectView.startAnimation(atSelectView.slideInAnimation);
                }
            } else {
                atSelectView.filterMembers(prefix, atMembers);
            }
        }
    };
    /**
     * Both checks refuse voice and video, with a toast, while no group info is loaded.
     */
    ChatBottomFragment.VoiceGate bottomCheckListener = new ChatBottomFragment.VoiceGate() {
        @Override
        public boolean isVoiceReady() {
            boolean check = true;
            if (groupInfo == null) {
                ToastUtils.show(R.string.chat_msg_stranger_fail_voice);
                check = false;
            }
            return check;
        }

        @Override
        public boolean canStartVoice() {
            boolean check = true;
            if (groupInfo == null) {
                ToastUtils.show(R.string.chat_msg_stranger_fail_video);
                check = false;
            }
            return check;
        }
    };
    BaseChatAdapter.ChatMsgActionListener msgActionListener = new BaseChatAdapter.ChatMsgActionListener() {

        @Override
        public void onMsgClick(ChatMsg msg) {
            getChatPresenter().resendMsg(msg);
        }

        // Restarts the voice download and records its id, so onChatSendDetail plays it when it
        // completes. Status 2 is shown meanwhile.
        @Override
        public void onRetryDownload(ChatMsg msg, boolean play) {
            if (msg == null) {
                return;
            }
            CoreManager2.getInstance().getVoiceModule().downloadVoice(msg, false);
            sendingClientMsgId = msg.getClientMsgID();
            msg.setStatus(2);
            updateMsgStatus(msg.getClientMsgID(), 2, false, null);
        }

        @Override
        public void onRequestDownload(final ChatMsg msg) {
            if (msg == null) {
                return;
            }
            if (!DeviceUtils.isNetworkAvailable(getHostActivity())) {
                ToastUtils.show(R.string.notice_tip_txt_network);
                return;
            }

            // selfVideo is true when the status is not 1, 2 or 3, or when the own user sent the
            // message.
            final boolean selfVideo = (msg.getStatus().intValue() != 2
                    && msg.getStatus().intValue() != 1
                    && msg.getStatus().intValue() != 3)
                    || (msg.getGroupMemberName() != null && msg.getGroupMemberName().equals(selfUserName));
            DeviceUtils.NetworkInfo ni = DeviceUtils.getNetworkInfo(mActivity);
            int type = ni.nType;
            boolean needConfirm = false;
            // Network types 1, 2 and 3 ask for confirmation before downloading. Other types
            // download at once and show status 2.
            if (type == 2
                    || type == 3
                    || type == 1) {
                needConfirm = true;
            } else {
                needConfirm = false;
            }
            if (!needConfirm) {
                CoreManager2.getInstance().getVideoModule().downloadVideo(msg, selfVideo);
                msg.setStatus(2);
                updateMsgStatus(msg.getClientMsgID(), 2, false, null);
            } else {
                DialogUtils.showNoticeResDialog(mActivity,
                        R.string.chat_video_network_txt_download,
                        R.string.btn_ok, R.string.btn_cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                CoreManager2.getInstance().getVideoModule().downloadVideo(msg, selfVideo);
                                String cid = msg.getClientMsgID();
                            }
                        }, null).show();
            }
        }

        // Starts the emoji download again and writes status 2 to the message and to the stored
        // table.
        @Override
        public void onFileMissing(ChatMsg msg) {
            CoreManager2.getInstance().getChatEmojiModule().downloadEmoji(msg, false);
            msg.setStatus(2);
            getChatManager().updateMsgStatusInTable(msg.getChatFriend(),
                    msg.getClientMsgID(), 2);
        }

        // Cancels a media transfer. An own message whose status is neither 5 nor 2 is signalled
        // through notifyVideoEvent and set to 13. Otherwise the download is cancelled and the
        // status becomes 3 for another member's message or 5 for an own one. The elapsed
        // milliseconds are logged.
        @Override
        public void onMsgUpdate(ChatMsg msg) {
            if (msg == null) {
                return;
            }
            long start = System.currentTimeMillis();
            boolean isFriend = !CoreManager2.getInstance().getAccountModule().getAccountInfo()
                            .getUserName().equals(msg.getGroupMemberName());
            if (!isFriend && msg.getStatus().intValue() != 5
                    && msg.getStatus().intValue() != 2) {
                CoreManager2.getInstance().getVideoModule();
                ChatVideoBusiness.notifyVideoEvent(msg.getClientMsgID());
                getChatManager().updateMsgStatus(msg.getClientMsgID(), 13);
                return;
            }
            CoreManager2.getInstance().getVideoModule();
            ChatVideoBusiness.cancelVideoDownload(msg.getClientMsgID());
            if (isFriend) {
                getChatManager().updateMsgStatus(msg.getClientMsgID(), 3);
            } else {
                getChatManager().updateMsgStatus(msg.getClientMsgID(), 5);
            }
            Logger.debug(TAG, "cancelMediaSend:" + (System.currentTimeMillis() - start));
        }
    };
    ChatListener chatEventListener = new ChatListener() {

        @Override
        public final void onChatSend(int error, String fileName, String clientMsgId, int msgId, int status) {

            // The second parameter carries the chat friend from onSendResult and is not used. The
            // status and non-zero server id are always applied.
            updateMsgStatusAndRefresh(clientMsgId, status, false, null, msgId);
            boolean ret = true;
            // The listed codes count as success. Any other code shows the text from ErrorHandler.
            switch (error) {
                case 0:
                case 13:
                case 103:
                case -33:
                case -65535:
                case -65534:
                    break;

                default:
                    ret = false;
                    break;
            }
            if (!ret) {
                ToastUtils.showText(ErrorHandler.getErrorMsg(error));
            }
        }

        @Override
        public void onChatBean(DataBean info, String str) {
        }

        @Override
        public void onChatSendResult(int progress, int max, String clientId) {
        }

        // Transfer progress: status 2 with the current and total lengths, redrawn only if the row
        // is on screen.
        @Override
        public void onChatSent(String cid, int curLen, int maxLen) {
            int index = findMsgIndexStrict(cid);
            if (index != -1) {
                ChatMsg msg = messageAdapter.getMessage(index);
                if (msg != null) {
                    msg.setStatus(2);
                    msg.nCurDataLen = curLen;
                    msg.nMaxDataLen = maxLen;
                    messageAdapter.setMessageAt(index, msg);

                    refreshItemIfVisible(index);
                }
            }
        }

        // Same as onChatSent, but with status 11 for a delivered message.
        @Override
        public void onChatDelivered(String cid, int dataLen, int maxSize) {
            int index = findMsgIndexStrict(cid);
            if (index != -1) {
                ChatMsg msg = messageAdapter.getMessage(index);
                if (msg != null) {
                    msg.setStatus(11);
                    msg.nCurDataLen = dataLen;
                    msg.nMaxDataLen = maxSize;
                    messageAdapter.setMessageAt(index, msg);

                    refreshItemIfVisible(index);
                }
            }
        }

        @Override
        public final void onChatMsg(ChatMsg msg) {
            if (msg == null
                    || TextUtils.isEmpty(groupId)
                    || TextUtils.isEmpty(msg.getChatFriend())) {
                return;
            }

            // A message for another chat only shows the new-message icon. One for this group is
            // appended without scrolling.
            if (!groupId.equals(msg.getChatFriend())) {
                if (newMsgIcon != null && newMsgIcon.getVisibility() == View.GONE) {
                    newMsgIcon.setVisibility(View.VISIBLE);
                }
            } else {
                onMsgInserted(msg, false);
                // The badge counts up when the last visible position is before the end. For
                // example, first 10 and 8 visible against 30 messages gives 18 < 30, so it counts.
                if (messageAdapter != null && visibleItemCount != messageAdapter.messages.size()) {
                    if (visibleItemCount + firstVisibleIndex < messageAdapter.messages.size()) {
                        ChatGroupFragment.this.newMsgCount++;
                        newMsgCountView.setVisibility(View.VISIBLE);
                        if (ChatGroupFragment.this.newMsgCount >= 99) {
                            newMsgCountView.setText("99+");
                        } else {
                            newMsgCountView.setText(ChatGroupFragment.this.newMsgCount + "");
                        }
                    }
                }
            }
        }

        @Override
        public void onChatSendDetail(int errorCode, String userName, String clientMsgId, int status, String filePath) {

            if (TextUtils.isEmpty(clientMsgId)) {
                return;
            }

            int index = findMsgIndex(clientMsgId);

            int msgType = 0;
            if (index != -1) {
                // A non-zero errorCode sets the message status to the value passed as status.
                if (errorCode != 0) {
                    updateMsgStatus(clientMsgId,
                            status,
                            false, null);
                } else {
                    // On success the file path is set, then handled by message type. Types other
                    // than 2, 5 and 6 keep only the new path on the object.
                    ChatMsg msg = messageAdapter.getMessage(index);
                    if (msg != null) {
                        msg.setFilePath(filePath);
                        msgType = msg.getMsgType();
                        switch (msgType) {
                            case 2:
                                // Only the voice whose download the user retried plays at once:
                                // status 5 is stored, the adapter becomes the playback listener,
                                // and the downloaded path is played, or the default voice path
                                // when that is empty. Other voices become status 4.
                                if (!TextUtils.isEmpty(clientMsgId) && clientMsgId.equals(sendingClientMsgId)) {
                                    getChatManager().updateMsgStatusInTable(msg.getChatFriend(),
                                            clientMsgId, 5);

                                    AudioPlayer player = AudioPlayer.getInstance();
                                    player.playbackListener = messageAdapter;

                                    msg.setFilePath(filePath);

                                    String path;
                                    if (!TextUtils.isEmpty(msg.getFilePath())) {
                                        path = msg.getFilePath();
                                    } else {

                                        path = FileUtils.getVoiceFilePath(msg.getClientMsgID());
                                    }
                                    messageAdapter.textHelper.mLength = msg.getLength();
                                    player.togglePlay(path);
                                    updateMsgStatus(clientMsgId, 5, false, null);
                                } else {
                                    updateMsgStatus(clientMsgId, 4, false, null);
                                }
                                break;
                            case 5:
                                // A file already present with a status other than 5 gets 4 written
                                // to the table. An image waiting in ImageUtils.pendingMap is saved
                                // afterwards.
                                if (ChatFileNameBuilder.isFileExists(msg)
                                        && msg.getStatus().intValue() != 5) {
                                    getChatManager().updateMsgStatusInTable(msg.getChatFriend(),
                                            msg.getClientMsgID(), 4);
                                }
                                updateMsgStatus(clientMsgId, 4, false, null);
                                if(ImageUtils.pendingMap.get(clientMsgId)!=null) {
                                	ImageUtils.savePendingImage(getActivity(), clientMsgId, msg.getFilePath());
                                }

                                break;
                            case 6:
                                // Type 6 writes status 5 to the table and sets the new path on the
                                // row.
                                if (!TextUtils.isEmpty(clientMsgId)) {
                                    getChatManager().updateMsgStatusInTable(msg.getChatFriend(),
                                            clientMsgId, 5);
                                    updateMsgStatus(clientMsgId, 5, false, filePath);
                                }
                                break;

                        }
                    }
                }
            }
        }

        @Override
        public void onChatStatus(String clientMsgId, int curSize, int maxSize) {

        }

        @Override
        public void onChatRead(int module, boolean isGroup, long clientMsgId, String talker) {
        }

        @Override
        public void onChatPair(String clientMsgId, String filePath) {

            messageAdapter.textHelper.updateLocalContent(clientMsgId, filePath, 10000);
        }

        // Looks the message up by its positive server id first, then by client id. The match gets
        // status 2 with the reported lengths.
        @Override
        public void onChatSendError(final int serverMsgId, String clientMsgId, int dataLen, int maxSize) {
            int index = -1;

            if (serverMsgId > 0) {
                int cnt = messageAdapter.messages.size();
                for (int i = 0; i < cnt; i++) {
                    ChatMsg msg = messageAdapter.getMessage(i);
                    if (msg != null) {
                        int msgId = msg.getServerMsgID();
                        if (msgId > 0
                                && msgId == serverMsgId) {
                            index = i;
                            break;
                        }
                    }
                }
            }
            if (index == -1 && !TextUtils.isEmpty(clientMsgId)) {
                index = findMsgIndex(clientMsgId);
            }
            if (index != -1) {
                ChatMsg msg = messageAdapter.getMessage(index);
                if (msg != null) {
                    msg.setStatus(2);
                    msg.nCurDataLen = dataLen;
                    msg.nMaxDataLen = maxSize;
                    messageAdapter.setMessageAt(index, msg);

                    refreshItemIfVisible(index);
                }
            }
        }
    };

    private void insertAtMember(GroupMemberInfo atMemberInfo, boolean needAt) {

        FragmentActivity activity = getHostActivity();

        if (activity == null) {
            return;
        }

        String nickName = atMemberInfo.getNickName();
        if (!TextUtils.isEmpty(nickName)) {

            nickName = ContactNameUtil.stripBrackets(nickName);
            if (atMembers == null) {
                atMembers = new ArrayList<GroupMemberInfo>();
            }
            atMembers.add(atMemberInfo);

            if (needAt) {
                SpannableString addMark = SpanUtils.createAtSpan(AppContextUtil.getAppContext(activity), "@" + nickName + '\t');

                SpannableStringBuilder builder = new SpannableStringBuilder();

                builder.append(" ");
                builder.append(addMark);

                ignoreAtTextChange = true;
                bottomFragment.editText.append(builder);
                bottomFragment.editText.setSelection(bottomFragment.editText.length());
                bottomFragment.editText.requestFocus();
                KeyboardUtil.showSoftInput(bottomFragment.editText);
            } else {
                SpanUtils.insertAtName(bottomFragment.editText, nickName);
            }
        }
    }

    private void removeAtMember(String atUserName) {
        if (atMembers == null) {
            return;
        }

        // Scans from the end and removes only the last member whose cleaned nickname matches. An
        // unknown name leaves the list unchanged.
        for (int i = atMembers.size() - 1; i >= 0; i--) {
            String uNickName = ContactNameUtil.stripBrackets(atMembers.get(i).getNickName());
            if (uNickName.equals(atUserName)) {
                atMembers.remove(i);
                return;
            }
        }
    }

    /**
     * Asks before sending a card. The confirmation names the current user's nickname or a cached
     * friend's nickname, and an unknown friend shows no dialog. OK sends the card with the given
     * type.
     */
    private void showSendConfirmDialog(final String userName, final int type) {
        String confirm = mActivity.getString(R.string.people_choose_confirm_txt);
        String msg = null;
        if (!TextUtils.isEmpty(userName) && userName.equals(CoreManager2.getInstance().getCurrentUser().getUserName())) {
            msg = String.format(confirm, CoreManager2.getInstance().getCurrentUser().getNickName());
        } else {
            Friend friend = CoreManager2.getInstance().getFriendModule().getCachedFriend(userName);
            if (friend == null) {
                return;
            }
            msg = String.format(confirm, friend.getNickName());
        }
        msg = ContactNameUtil.stripBrackets(msg);
        DialogUtils.showNoticeDialog(mActivity,
                msg,
                mActivity.getString(R.string.btn_ok),
                mActivity.getString(R.string.btn_cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        getChatPresenter().sendCardMsg(userName, type);
                    }
                },
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding the fragment empties the adapter.
        if (hidden) {
            if (messageAdapter != null) {
                messageAdapter.clearMessages();
                messageAdapter.notifyDataSetChanged();
            }
        }
        super.onHiddenChanged(hidden);
    }
}
