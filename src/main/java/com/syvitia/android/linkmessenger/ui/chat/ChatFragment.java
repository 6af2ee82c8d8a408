/*
 * Runs the screen for a one-to-one conversation: it resolves the friend from the arguments or
 * saved state, picks a normal or secret theme, fills a paged message list and keeps it in step
 * with callbacks from the messaging core. loadChatData registers msgListener, chatListener and a
 * ChatCallback with the host activity. Those callbacks find a row by client message id, change its
 * status, path or progress in the adapter, and redraw only when the row is on screen. The chatMode
 * and secretMode fields are shared by every path and drive applyModeStyle and whether the
 * presenter's input is enabled. onCreateView must call initLoadMoreHeader before loadChatData,
 * because loadChatData uses headView and is where chatAdapter is created, which later callbacks
 * and onResume dereference.
 */
package com.syvitia.android.linkmessenger.ui.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter2.BaseChatAdapter;
import com.syvitia.android.linkmessenger.adapter2.ChatMsgAdapter;
import com.syvitia.android.linkmessenger.adapter2.ChatMsgAdapter2;
import com.syvitia.android.linkmessenger.global.ErrorHandler;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.audio.AudioPlayer;
import com.syvitia.android.linkmessenger.ui.audio.SoundRecorder;
import com.syvitia.android.linkmessenger.ui.chat.input.ChatView;
import com.syvitia.android.linkmessenger.ui.chat.input.impl.ChatInputControllerImpl;
import com.syvitia.android.linkmessenger.ui.chat.messages.NotificationHelper;
import com.syvitia.android.linkmessenger.ui.chat.navigation.ChatRouterManager;
import com.syvitia.android.linkmessenger.ui.chat.video.VideoActivity;
import com.syvitia.android.linkmessenger.ui.photo.PhotoSelectionManager;
import com.syvitia.android.linkmessenger.ui.video.VideoPreviewActivity;
import com.syvitia.android.linkmessenger.ui.video.VideoRecordActivity;
import com.syvitia.android.linkmessenger.ui.widget.ChatListHeadView;
import com.syvitia.android.linkmessenger.ui.widget.VoiceRecordHintView;
import com.syvitia.android.linkmessenger.utils.ChatUtils;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.android.linkmessenger.utils.EllipsizeUtils;
import com.syvitia.android.linkmessenger.utils.ToastUtil;
import com.syvitia.android.linkmessenger.utils.img.ImageCache;
import com.syvitia.app.common.storage.ImageUtil;
import com.syvitia.app.common.storage.StorageUtil;
import com.syvitia.app.common.thread.CustomAsyncTask;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.storage.chat.ChatListener;
import com.syvitia.android.linkmessenger.ui.photo.ChatPhotoBrowseFragment;
import com.syvitia.im.core.listener.chat.ChatStatusListener;
import com.syvitia.im.core.module.account.AccountModule;
import com.syvitia.im.core.module.chat.P2PChatManager;
import com.syvitia.im.core.module.chat.ChatVideoBusiness;
import com.syvitia.im.core.module.system.WebProxyTasks;
import com.syvitia.im.core.callback.chat.ChatCallback;
import com.syvitia.im.core.module.chat.QuitMsgSaveThread;
import com.syvitia.im.core.module.chat.helper.ChatMsgUtils;
import com.syvitia.im.core.module.chat.helper.FriendSettingUtils;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.im.core.thread.DataBean;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.utils.AppLogger;
import com.syvitia.utils.DisplayUtil;
import com.syvitia.utils.InputMethodUtil;
import com.syvitia.utils.NetworkUtils;
import com.syvitia.widget.ResizeRelativeLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

/**
 * Serves as the bottom input fragment's input listener and voice gate and as the presenter's view,
 * so text, voice and attachment sends from the input bar come back through the override methods
 * below.
 */
@SuppressLint("InflateParams")
public class ChatFragment extends ChatBaseFragment implements View.OnClickListener, View.OnTouchListener,
        ChatBottomFragment.ChatInputListener, ChatBottomFragment.VoiceGate, ChatView.ChatListener {

    /**
     * Host activity cast in onAttach; used for dialogs, listener registration, the status bar
     * colour and string lookups.
     */
    BaseActivity baseActivity;

    /**
     * The friend we're chat with.
     */
    private Friend friend;
    /**
     * Voice hint view owned by bottomFragment; its mode is reset whenever chatMode changes.
     */
    private VoiceRecordHintView voiceHintView;
    int pendingScrollPos;
    private ImageView lockIcon;
    private TextView unreadText;
    RelativeLayout unreadLayout;
    /**
     * Hides the unread banner one second after onCreateView shows it; the banner click handlers
     * remove it from uiHandler first so it cannot fire afterwards.
     */
    Runnable unreadHideTask;
    /**
     * Set by scrollToTop(true); while it is set, onScroll reissues the smooth scroll to row 0
     * until the first visible row is 0, then clears it.
     */
    private boolean smoothScrolling;
    /**
     * Created in loadChatData; many callbacks call it without a null check, so they depend on
     * loadChatData having completed for the current friend.
     */
    ChatMsgAdapter chatAdapter;
    /**
     * 0 is the normal chat, 1 is an active secret chat, and 2 is the secret state in which the
     * waiting hint is shown (set by startSecretChat and when the friend's chat status is hidden).
     */
    int chatMode;

    /**
     * The saved draft text; typing status is only sent when the input differs from it.
     */
    private String friendKey;
    /**
     * Created once by loadMoreHistory and reused for every later expand and collapse of the
     * header.
     */
    private ChatListHeadView.AnimationListener loadMoreListener;
    private ImageView backIcon;
    private ImageView rightIcon;
    private RelativeLayout rightLayout;
    RelativeLayout lockLayout;
    private ImageView newMsgIcon;

    /**
     * Display the messages to the user.
     */
    ListView listView;
    private TextView titleNameText;
    private TextView friendInfoText;
    private RelativeLayout titleLayout;
    private LinearLayout titleContainer;
    /**
     * Root layout of the screen and the view whose background loadBackground sets; if it is null,
     * loadBackground closes the chat.
     */
    ResizeRelativeLayout parentView;
    /**
     * Created by showPrivacy; dismissed in onPause, when the tip is tapped, and by
     * startSecretChat.
     */
    PopupWindow privacyTipPopup;
    private ImageView lockRedIcon;
    /**
     * The "load more" header row; initLoadMoreHeader replaces it each time the list is reset for a
     * mode change.
     */
    ChatListHeadView headView;
    public ChatBottomFragment bottomFragment;
    private SoundRecorder mediaPlayer;
    /**
     * Mirrors chatMode: true for modes 1 and 2, false for 0, and passed to the presenter's
     * setInputEnabled after each change.
     */
    boolean secretMode;
    /**
     * Set by initLoadMoreHeader; the first idle stop at the top of the list calls showLoadMore
     * once and then clears it.
     */
    private boolean headerShown;
    private TextView newCountText;
    /**
     * Client id of the voice message whose download onRetryDownload started; when that download
     * completes, onChatSendDetail plays it at once.
     */
    String processingMsgId;
    /**
     * Set when the user taps the privacy tip text.
     */
    boolean tipsClicked;
    /**
     * Secret unread count read in onCreateView; the banner click loads this many recent messages.
     */
    private int unreadCount;

    /**
     * User name of the friend; it is the key for every store query, and callbacks for other names
     * are filtered out by comparing against it.
     */
    String friendName;

    /**
     * Flag to check whether we typed before showing the typing status to
     * friend.
     */
    public boolean typingNotified = false;
    /**
     * Number of messages that arrived while the list was not at the bottom; onScroll resets it
     * when the last row becomes visible.
     */
    private int newMsgCount = 0;
    /**
     * Heights for which a scaled background has been requested; used to evict the cached "path +
     * height" entries once the source bitmap is gone from the cache.
     */
    private final ArrayList<Integer> pendingBgSizes = new ArrayList<>();
    /**
     * True while a background decode task is running, so loadBackground does not start a second
     * one.
     */
    private boolean bgLoading = false;
    /**
     * Page size for history loading; also the threshold at which the load-more header is shown.
     */
    private final int pageSize = 20;
    /**
     * Last scroll position reported by onScroll; increaseNewMsgCount uses it to tell whether the
     * bottom is in view.
     */
    private int firstVisibleItem = 0;
    private int visibleItemCount = 0;
    /**
     * Never changes here; checkSecretChange returns it when a secret chat ended elsewhere, so
     * "lastMode != checkSecretChange()" proceeds only if the chat did not end (the other return
     * value is -1).
     */
    private int lastMode = 1;
    /**
     * Buffer that loadMoreMessagesInto fills on the UI thread and onCollapseFinished drains into
     * the front of the adapter.
     */
    ArrayList<ChatMsg> loadedMsgs = new ArrayList<>();
    @SuppressLint("HandlerLeak")
    final Handler uiHandler = new Handler();

    /**
     * Wrapped by the PauseOnScrollListener in onCreateView, which forwards every scroll event
     * here.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public final void onScrollStateChanged(AbsListView view, int scrollState) {
            // Row 0 is the header, so reaching it with the scroll stopped starts loading older
            // history.
            if (view.getFirstVisiblePosition() == 0 && scrollState == SCROLL_STATE_IDLE) {
                if (headerShown) {
                    headView.showLoadMore();
                    headerShown = false;
                }
                AppLogger.logDebug("ChatFragment", "onScrollStateChanged");
                loadMoreHistory();
            }
        }

        @Override
        public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            ChatFragment.this.firstVisibleItem = firstVisibleItem;
            ChatFragment.this.visibleItemCount = visibleItemCount;
            // When the last visible row is the last item, the user has seen every message, so the
            // new-message badge and its count are cleared.
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                newCountText.setVisibility(View.GONE);
                newMsgCount = 0;
            }
            // smoothScrollToPosition can stop short of the top, so it is reissued on each scroll
            // callback until row 0 is first, which ends the smooth scroll.
            if (smoothScrolling && firstVisibleItem != 0) {
                listView.smoothScrollToPosition(0);
            } else if (smoothScrolling && firstVisibleItem == 0) {
                smoothScrolling = false;
            }
        }
    };

    /**
     * Receives secure-chat results from the P2P manager; registered in loadChatData.
     */
    ChatStatusListener chatListener = new ChatStatusListener() {
        // For another user it only shows a notification. For this friend with result 0, the chat
        // drops to normal mode, msgId gets status 30, and then either chatMsg is appended (active
        // side) or the list is reloaded from the store (passive side).
        @Override
        public final void onChatStatusB(int result, String userName, final String msgId, final ChatMsg chatMsg,
                final boolean mIsP2PPassive) {
            if (!TextUtils.isEmpty(userName)) {
                if (!userName.equals(friendName)) {
                    NotificationHelper.getInstance().showChatNotification(chatMsg, baseActivity, false);
                } else {
                    if (friend == null) {
                        friend = ImCoreProvider.getInstance().getContactModule().getCachedFriend(userName);
                    }
                    if (friend != null && result == 0) {
                        chatMode = 0;
                        secretMode = false;
                        getChatPresenter().setInputEnabled(secretMode);
                        // Messages with a nonzero height run the same steps 700 ms later, and only
                        // if the chat is still in the foreground then; a zero height runs them at
                        // once.
                        if (chatMsg.getHeight().intValue() != 0) {
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public final void run() {
                                    if (isChatActive()) {
                                        updateMsgStatus(msgId, 30, false, null);
                                        if (!mIsP2PPassive) {
                                            onMsgFailed(chatMsg, true);
                                        } else {
                                            // Rereads every stored message from the first shown
                                            // row's id onward, so history already paged in stays
                                            // in the list.
                                            ArrayList<ChatMsg> newMsg = getChatManager().getMsgsFrom(friendName,
                                                    chatAdapter.getMessage(0).getId().longValue());
                                            chatAdapter.replaceMessages(newMsg);
                                            scrollToBottom();
                                        }
                                        applyModeStyle(chatMode);
                                        bottomFragment.hideWaitingHint();
                                    }
                                }
                            }, 700L);
                        } else {
                            updateMsgStatus(msgId, 30, false, null);
                            if (!mIsP2PPassive) {
                                onMsgFailed(chatMsg, true);
                            } else {
                                ArrayList<ChatMsg> newMsg = getChatManager().getMsgsFrom(friendName,
                                        chatAdapter.getMessage(0).getId().longValue());
                                chatAdapter.replaceMessages(newMsg);
                                scrollToBottom();
                            }
                            applyModeStyle(chatMode);
                            bottomFragment.hideWaitingHint();
                        }
                    }
                }
            }
        }

        // Another user's result 0 becomes a notification, and the receiver side gets join text; if
        // that sender is not cached, getNickName throws, the catch returns and no notification is
        // shown. For this friend, the receiver enters mode 1 while the sender resets the list to
        // the new secret message.
        @Override
        public final void onChatStatusC(int result, String userName, boolean isReceiver, ChatMsg mChatMsg) {
            if (!TextUtils.isEmpty(userName)) {
                if (!userName.equals(friendName)) {
                    if (result == 0) {
                        if (isReceiver) {
                            Friend sender = ImCoreProvider.getInstance().getContactModule().getCachedFriend(userName);
                            String msg;
                            try {
                                msg = getString(R.string.message_txt_secretchat_join, sender.getNickName());
                            } catch (Exception e) {
                                return;
                            }
                            mChatMsg.setContent(msg);
                        }
                        NotificationHelper.getInstance().showChatNotification(mChatMsg, baseActivity, false);
                    }
                } else if (isReceiver) {
                    if (result == 0) {
                        StatisticsAgent.getInstance().onEvent("01000044");
                        // Already in a secure connection with the friend, show the secret chat directly
                        chatMode = 1;
                        secretMode = true;
                        getChatPresenter().setInputEnabled(secretMode);
                        bottomFragment.hideWaitingHint();
                        updateMsgShowStatus(mChatMsg.getClientMsgID(), mChatMsg.getShowStatus(), false);
                    }
                } else if (result == 0) {
                    // Sender side: switch to mode 1, clear the list and rebuild the header so that
                    // only the secret chat's messages show.
                    getChatPresenter().scrollToBottom();
                    secretMode = true;
                    getChatPresenter().setInputEnabled(secretMode);
                    chatMode = 1;
                    applyModeStyle(chatMode);

                    if (chatAdapter != null && chatAdapter.getCount() > 0) {
                        chatAdapter.clearMessages();
                    }

                    // The old header is removed and the adapter detached because
                    // initLoadMoreHeader adds a new header and then sets the adapter again, and
                    // older ListView versions accept headers only before an adapter is set.
                    if (headView != null) {
                        listView.removeHeaderView(headView);
                        listView.setAdapter(null);
                    }
                    initLoadMoreHeader();
                    // Status 4 and height 20 mark this as the trailing placeholder row;
                    // onMsgFailed resets its height to 0 when the next message is appended.
                    mChatMsg.setStatus(4);
                    mChatMsg.setHeight(20);
                    onMsgFailed(mChatMsg, true);
                }
            }
        }

        @Override
        public final void onChatStatusA(int type, String userName, String msgKey, int progress) {
            updateMsgStatus(msgKey, progress, false, null);
        }

        @Override
        public final void onChatStatusD(String userName, String msgId, int status) {
            if (!TextUtils.isEmpty(userName) && userName.equals(friendName)) {
                updateMsgStatusOnly(msgId, status);
            }
        }
    };

    /**
     * Registered with the chat manager and the media, video, voice and file modules; the
     * ChatCallback in loadChatData also forwards new messages and send results here.
     */
    ChatListener msgListener = new ChatListener() {
        // Records the server id and new status on the sent row, then lets handleSendError decide
        // whether the error code needs a toast or a notice row.
        @Override
        public final void onChatSend(int errorCode, String userName, String msgKey, int serverMsgId, int status) {
            updateMsgServerId(msgKey, status, false, null, serverMsgId);
            handleSendError(errorCode);
        }

        @Override
        public final void onChatMsg(ChatMsg mChatMsg) {
            // Types 29 and 30 are skipped here; type 29 is the invitation row that startSecretChat
            // builds itself.
            if (mChatMsg != null && getFragmentActivity() != null && mChatMsg.getMsgType().intValue() != 29
                    && mChatMsg.getMsgType().intValue() != 30) {
                mChatMsg.setChatDirection(1);
                // A message for a different friend does not enter this list; it only reveals the
                // new-message icon.
                if (friend != null && !TextUtils.isEmpty(friend.getUserName())) {
                    if (!mChatMsg.getChatFriend().equals(friendName)) {
                        if (newMsgIcon != null && newMsgIcon.getVisibility() == View.GONE) {
                            newMsgIcon.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Reconciles the mode with the incoming message. A plain message during a
                        // secret chat cancels the P2P session. A secret message during a normal
                        // chat turns secret mode on. A non-secret type 10000 notice during a
                        // secret chat switches back to normal.
                        if (mChatMsg.getMsgType().intValue() != 10000 && secretMode && !mChatMsg.getSecret()) {
                            // Tell the friend to end the secret chat
                            ImCoreProvider.getInstance().getP2PManager().N2A_P2PCanceled(friendName, "", 0);
                        } else if (mChatMsg.getMsgType().intValue() != 10000 && !secretMode && mChatMsg.getSecret()) {
                            secretMode = true;
                            ImCoreProvider.getInstance().getContactModule().setPrivacyTalkStatus(true, friend);
                            chatMode = 1;
                            applyModeStyle(chatMode);
                        } else if (secretMode && !mChatMsg.getSecret()) {
                            // Another device switched back to the normal mode
                            secretMode = false;
                            chatMode = 0;
                            applyModeStyle(chatMode);
                        }
                        // Every message for this friend is appended whatever the mode change, and
                        // counted for the badge if the bottom is not in view.
                        onMsgFailed(mChatMsg, false);
                        increaseNewMsgCount();
                    }
                }
            }
        }

        // Only type 1 is handled. Status 1 shows the typing text and may schedule the privacy
        // guide; any other status marks the friend online and refreshes the title, which ends the
        // typing text.
        @Override
        public final void onChatStatus(String userName, int type, int status) {
            if (!TextUtils.isEmpty(userName) && userName.equals(friendName) && getFragmentActivity() != null) {
                switch (type) {
                    case 1: // Typing
                        if (status == 1) {
                            setTitle(getString(R.string.chat_txt_typing));
                            showPrivacyGuide();
                            break;
                        }
                        if (friend != null && friend.iOnline == 0) {
                            getChatPresenter().showTitle(friendName);
                        }
                        if (friend != null) {
                            friend.iOnline = 1;
                            showOfflineStatus(friend.iOnline, friend.iUpdateTime);
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public final void onChatBean(DataBean bean, String chatName) {
        }

        // needsRefresh is inherited; it is true between onResume and onPause, so the online line
        // also updates when the view is not attached yet.
        @Override
        public final void onChatRead(int readType, boolean isOnline, long mTimeOut, String userName) {
            if (!TextUtils.isEmpty(userName) && userName.equals(friendName)
                    && (needsRefresh || isChatActive())) {
                int online = isOnline ? 1 : 0;
                if (isOnline) {
                    showPrivacyGuide();
                }
                showOfflineStatus(online, mTimeOut);
            }
        }

        // Status 2 is set together with the transferred and total byte counts used to draw
        // progress.
        @Override
        public final void onChatSent(String msgId, int curDataLen, int maxDataLen) {
            updateTransferProgress(msgId, curDataLen, maxDataLen, 2, false);
        }

        // Completion of a file transfer. On error only the status changes. On success the path is
        // stored and each of types 2, 3, 5 and 6 gets its own status, with type 2 possibly played
        // at once.
        @Override
        public final void onChatSendDetail(int errorCode, String userName, String msgKey, int status, String filePath) {
            if (!TextUtils.isEmpty(msgKey)) {
                int position = findMsgPosition(msgKey);
                if (position != -1) {
                    if (errorCode != 0) {
                        updateMsgStatus(msgKey, status, false, null);
                    } else {
                        ChatMsg msg = chatAdapter.getMessage(position);
                        if (msg != null) {
                            msg.setFilePath(filePath);
                            switch (msg.getMsgType()) {
                                case 2:
                                    // Plays a voice message right after its download only if
                                    // onRetryDownload started that download; any other type 2
                                    // completion gets status 4.
                                    if (!TextUtils.isEmpty(msgKey) && msgKey.equals(processingMsgId)) {
                                        getChatManager().updateMsgStatusInTable(msg.getChatFriend(), msgKey, 5);
                                        AudioPlayer audioPlayer = AudioPlayer.getInstance();
                                        audioPlayer.playbackListener = chatAdapter;
                                        msg.setFilePath(filePath);
                                        // Falls back to the voice path derived from the client id
                                        // when the transfer reported no path.
                                        String audioPath = !TextUtils.isEmpty(msg.getFilePath()) ? msg.getFilePath()
                                                : StorageUtil.getVoicePath(msg.getClientMsgID());
                                        ChatMsgAdapter adapter = chatAdapter;
                                        int length = msg.getLength();
                                        // Both adapter helpers receive the length that their
                                        // playback views use.
                                        adapter.textHelper.mLength = length;
                                        adapter.secretHelper.mLength = length;
                                        audioPlayer.togglePlay(audioPath);
                                        updateMsgStatus(msgKey, 5, false, null);
                                        break;
                                    }
                                    updateMsgStatus(msgKey, 4, false, null);
                                    break;
                                case 3:
                                    if (!TextUtils.isEmpty(msgKey)) {
                                        getChatManager().updateMsgStatus(msgKey, 5);
                                        updateMsgStatus(msgKey, 5, false, filePath);
                                    }
                                    break;
                                case 5:
                                    // Outgoing video not yet at status 5 is stored as 4. A pending
                                    // gallery save queued in ChatUtils.savingPaths under this key
                                    // is carried out now that the file exists.
                                    if (ChatMsgUtils.isOutgoing(msg) && msg.getStatus().intValue() != 5) {
                                        getChatManager().updateMsgStatus(msg.getClientMsgID(), 4);
                                    }
                                    updateMsgStatus(msgKey, 4, false, null);
                                    if (ChatUtils.savingPaths.get(msgKey) != null) {
                                        ChatUtils.saveVideoToGallery(getActivity(), msgKey, msg.getFilePath());
                                    }
                                    break;
                                case 6:
                                    if (!TextUtils.isEmpty(msgKey)) {
                                        getChatManager().updateMsgStatus(msgKey, 5);
                                        updateMsgStatus(msgKey, 5, false, filePath);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        }

        // -1 is ignored. A matching nonzero server id marks that row status 5. Any other pair
        // replaces the list with the newest messages, as many as are shown now, so server state
        // wins.
        @Override
        public final void onChatSendResult(int serverMsgId, int resultMsgId, String observer) {
            if (serverMsgId != -1) {
                if (serverMsgId == resultMsgId && serverMsgId != 0) {
                    ChatMsg msg = findMsgByServerId(serverMsgId);
                    if (msg != null) {
                        onMsgStateChanged(msg.getClientMsgID(), 5, false);
                    }
                } else {
                    ArrayList<ChatMsg> recentMessages = getChatManager().getMsgsBefore(friendName, 0L,
                            chatAdapter.getCount());
                    chatAdapter.replaceMessages(recentMessages);
                }
            }
        }

        @Override
        public final void onChatDelivered(String msgId, int curDataLen, int maxDataLen) {
            updateTransferProgress(msgId, curDataLen, maxDataLen, 11, false);
        }

        // Looks the row up by server id first and by client id second; see
        // updateMsgProgressByServer.
        @Override
        public final void onChatSendError(int serverMsgId, String msgId, int curDataLen, int maxDataLen) {
            updateMsgProgressByServer(serverMsgId, msgId, curDataLen, maxDataLen, 2, false);
        }

        // Updates the display name inside type 10000 notice rows for this user.
        @Override
        public final void onChatPair(String userName, String displayName) {
            chatAdapter.textHelper.updateLocalContent(userName, displayName, 10000);
        }
    };

    /**
     * Set on both adapter helpers in loadChatData; row taps and download or cancel buttons arrive
     * here.
     */
    BaseChatAdapter.ChatMsgActionListener msgActionListener = new BaseChatAdapter.ChatMsgActionListener() {
        @Override
        public final void onMsgClick(ChatMsg msg) {
            getChatPresenter().appendMsg(msg);
        }

        // Restarts the voice download and remembers the id so onChatSendDetail plays it when done.
        @Override
        public final void onRetryDownload(ChatMsg msg, boolean z) {
            if (msg != null) {
                ImCoreProvider.getInstance().getVoiceBusiness().downloadVoice(msg, false);
                processingMsgId = msg.getClientMsgID();
                msg.setStatus(2);
                updateMsgStatus(msg.getClientMsgID(), 2, false, null);
            }
        }

        // needDownload is false only for an outgoing message whose status is 1 or 2. Network types
        // 1, 2 and 3 first ask for confirmation; any other type downloads at once.
        @Override
        public final void onRequestDownload(final ChatMsg msg) {
            if (msg != null) {
                if (!NetworkUtils.isNetworkAvailable(getFragmentActivity())) {
                    ToastUtil.showToastRes(R.string.notice_tip_txt_network);
                } else {
                    boolean needDownload;
                    if (msg.getStatus().intValue() != 2 && msg.getStatus().intValue() != 1
                            || !ChatMsgUtils.isOutgoing(msg)) {
                        needDownload = true;
                    } else {
                        needDownload = false;
                    }
                    NetworkUtils.NetInfo netInfo = NetworkUtils.getNetworkInfo(baseActivity);
                    if (netInfo.nType != 2 && netInfo.nType != 3 && netInfo.nType != 1) {
                        ImCoreProvider.getInstance().getVideoBusiness().downloadVideo(msg, needDownload);
                        msg.setStatus(2);
                        updateMsgStatus(msg.getClientMsgID(), 2, false, null);
                    } else {
                        // Mobile network: ask before downloading the video
                        final boolean download = needDownload;
                        DialogUtils.showNoticeResDialog(baseActivity, R.string.chat_video_network_txt_download,
                                R.string.btn_ok, R.string.btn_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        ImCoreProvider.getInstance().getVideoBusiness().downloadVideo(msg, download);
                                        msg.setStatus(2);
                                        onMsgStateChanged(msg.getClientMsgID(), 2, false);
                                    }
                                }, null).show();
                    }
                }
            }
        }

        // Redownloads a missing emoji and stores status 2; the visible row is not refreshed here.
        @Override
        public final void onFileMissing(ChatMsg msg) {
            if (msg != null) {
                ImCoreProvider.getInstance().getChatEmojiModule().downloadEmoji(msg, false);
                msg.setStatus(2);
                getChatManager().updateMsgStatusInTable(msg.getChatFriend(), msg.getClientMsgID(), 2);
            }
        }

        // Cancels a transfer. Incoming messages not at status 5 or 2 have their video download
        // cancelled and get status 13. Everything else has its web proxy task cancelled: outgoing
        // becomes 3, incoming becomes 5.
        @Override
        public final void onMsgUpdate(ChatMsg msg) {
            if (msg != null) {
                if (!ChatMsgUtils.isOutgoing(msg) && msg.getStatus().intValue() != 5
                        && msg.getStatus().intValue() != 2) {
                    ChatVideoBusiness.cancelVideoDownload(msg.getClientMsgID());
                    getChatManager().updateMsgStatus(msg.getClientMsgID(), 13);
                } else {
                    WebProxyTasks.cancelTask(msg.getClientMsgID());
                    if (ChatMsgUtils.isOutgoing(msg)) {
                        getChatManager().updateMsgStatus(msg.getClientMsgID(), 3);
                    } else {
                        msg.setStatus(5);
                        getChatManager().updateMsgStatus(msg.getClientMsgID(), 5);
                    }
                }
            }
        }
    };

    public ChatFragment() {
    }

    /**
     * Counts only when not every row fits and the last visible row is above the end. Up to 98
     * shows the number; 99 or more shows "99+".
     */
    private void increaseNewMsgCount() {
        if (chatAdapter != null && getFragmentActivity() != null && visibleItemCount != chatAdapter.getCount()
                && visibleItemCount + firstVisibleItem < chatAdapter.getCount()) {
            newMsgCount++;
            newCountText.setVisibility(View.VISIBLE);
            if (newMsgCount >= 99) {
                newCountText.setText("99+");
            } else {
                newCountText.setText("" + newMsgCount);
            }
        }
    }

    /**
     * Searches for a positive server id first, then falls back to the client id; the found row
     * gets status 2 and the new byte counts.
     */
    private void updateMsgProgressByServer(int serverMsgId, String msgId, int nCurDataLen, int nMaxDataLen,
            int status, boolean z) {
        int position = -1;
        if (serverMsgId > 0) {
            int count = chatAdapter.getCount();
            for (int i = 0; i < count; i++) {
                ChatMsg msg = chatAdapter.getMessage(i);
                if (msg != null) {
                    int msgServerId = msg.getServerMsgID();
                    if (msgServerId > 0 && msgServerId == serverMsgId) {
                        position = i;
                        break;
                    }
                }
            }
        }
        if (position == -1 && !TextUtils.isEmpty(msgId)) {
            position = findMsgPosition(msgId);
        }
        if (position != -1) {
            ChatMsg msg = chatAdapter.getMessage(position);
            if (msg != null) {
                msg.setStatus(2);
                msg.nCurDataLen = nCurDataLen;
                msg.nMaxDataLen = nMaxDataLen;
                chatAdapter.setMessageAt(position, msg);
                refreshItemIfVisible(position);
            }
        }
    }

    /**
     * Hides the keyboard before opening the photo browser; on close the list is redrawn if the
     * chat is still active.
     */
    private void openPhotoBrowse(ChatMsg msg) {
        if (msg != null) {
            InputMethodUtil.hideSoftInput(bottomFragment.editText);
            ChatRouterManager.getInstance().showPhotoBrowse(getFragmentActivity(), msg,
                    new ChatPhotoBrowseFragment.OnCloseListener() {
                        @Override
                        public void onClose(boolean originalSaved) {
                            if (chatAdapter != null && isChatActive()) {
                                chatAdapter.refresh();
                            }
                        }
                    });
        }
    }

    /**
     * Changes only the status field, then redraws if the row is visible.
     */
    private void updateMsgStatusOnly(String msgId, int status) {
        int position = findMsgPosition(msgId);
        if (position != -1) {
            ChatMsg msg = chatAdapter.getMessage(position);
            if (msg != null) {
                msg.setStatus(status);
                chatAdapter.setMessageAt(position, msg);
                refreshItemIfVisible(position);
            }
        }
    }

    /**
     * Changes the adapter's message object in place without setMessageAt; the redraw is enough
     * because the row already holds that object.
     */
    private void updateTransferProgress(String msgId, int nCurDataLen, int nMaxDataLen, int status, boolean z) {
        int position = findMsgPosition(msgId);
        if (position != -1) {
            ChatMsg msg = chatAdapter.getMessage(position);
            if (msg != null) {
                msg.setStatus(status);
                msg.nCurDataLen = nCurDataLen;
                msg.nMaxDataLen = nMaxDataLen;
                refreshItemIfVisible(position);
            }
        }
    }

    /**
     * Updates the show status of an existing row, used when the receiver joins a secret chat.
     */
    private void updateMsgShowStatus(String msgId, int showStatus, boolean z) {
        int position = findMsgPosition(msgId);
        if (position != -1) {
            ChatMsg msg = chatAdapter.getMessage(position);
            if (msg != null) {
                msg.setShowStatus(showStatus);
                chatAdapter.setMessageAt(position, msg);
                refreshItemIfVisible(position);
            }
        }
    }

    /**
     * Linear scan over the adapter's messages; returns the first row with that server id, or null.
     */
    private ChatMsg findMsgByServerId(int serverMsgId) {
        int size = chatAdapter.messages.size();
        ChatMsg msg;
        for (int i = 0; i < size; i++) {
            msg = chatAdapter.getMessage(i);
            if (msg != null && msg.getServerMsgID().intValue() == serverMsgId) {
                return msg;
            }
        }
        msg = null;
        return msg;
    }

    /** Shows the privacy talk tips below the lock button. */
    private void showPrivacy() {
        // Builds the popup full width by wrap height, with text that depends on the current mode.
        if (isChatActive() && !getFragmentActivity().isFinishing()) {
            View view = baseActivity.getLayoutInflater().inflate(R.layout.view_privacy_talk_tips, null);
            privacyTipPopup = new PopupWindow(view, -1, -2);
            TextView tipsText = (TextView) view.findViewById(R.id.tv_tips);
            if (secretMode) {
                tipsText.setText(R.string.chat_txt_secretchat_guide2);
            } else {
                tipsText.setText(R.string.chat_txt_secretchat_guide1);
            }
            tipsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipsClicked = true;
                    privacyTipPopup.dismiss();
                }
            });
            // A background drawable is what lets setOutsideTouchable dismiss the popup on older
            // Android versions.
            privacyTipPopup.setBackgroundDrawable(new BitmapDrawable());
            privacyTipPopup.setOutsideTouchable(true);
            // The popup is shown only while the chat is in the foreground, and only then is the
            // first-run flag cleared so showPrivacyGuide stops scheduling it.
            if (needsRefresh && isChatActive()) {
                privacyTipPopup.showAsDropDown(lockLayout);
                ConfigManager.getInstance().putBoolean2("chat_privacy_talk_first_star", false);
                ConfigManager.getInstance().commitEdits();
            }
        }
    }

    /** Loads the messages older than the first shown one in the background. */
    private void loadMoreMessagesInto() {
        // Pages backward from the id of the first row; a first row with id 0 or an empty adapter
        // loads nothing.
        if (chatAdapter != null && chatAdapter.getCount() != 0) {
            ChatMsg msg = chatAdapter.getMessage(0);
            if (msg != null && msg.getId().longValue() != 0L) {
                final long firstId = msg.getId();
                CustomAsyncTask<Void, Void, ArrayList<ChatMsg>> task = new CustomAsyncTask<Void, Void, ArrayList<ChatMsg>>() {
                    @Override
                    protected ArrayList<ChatMsg> doInBackground(Void... params) {
                        // Runs off the UI thread; loads up to pageSize messages older than
                        // firstId.
                        return getChatManager().getMsgsBefore(friendName, firstId, pageSize);
                    }

                    @Override
                    protected void onPostExecute(ArrayList<ChatMsg> result) {
                        super.onPostExecute(result);
                        // The result is only buffered here; it is merged by onCollapseFinished
                        // after setState(false) ends the header's loading state.
                        if (result != null) {
                            loadedMsgs.addAll(result);
                        }
                        if (headView != null) {
                            headView.setState(false);
                        }
                    }
                };
                try {
                    // On Honeycomb and later, AsyncTask.execute runs serially, so the thread pool
                    // executor is named to avoid waiting behind other tasks.
                    if (NetworkUtils.isSdkAtLeastHoneycomb()) {
                        task.executeOnExecutor(CustomAsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        task.execute();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Arguments must carry "chat_msg_name"; onCreateView reads it when there is no saved state.
     */
    public static ChatFragment newInstance(Bundle args) {
        ChatFragment fragment = new ChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The host must be a BaseActivity, or the cast throws.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        baseActivity = (BaseActivity) activity;
    }

    /**
     * Creates the presenter lazily for friendName and recreates it if the friend changed;
     * presenter and attachPresenter are inherited from ChatBaseFragment.
     */
    public final ChatView getChatPresenter() {
        if (presenter == null) {
            presenter = new ChatInputControllerImpl(this, friendName);
            attachPresenter(presenter);
        } else if (presenter.getFriendName() != null && friendName != null
                && !presenter.getFriendName().equals(friendName)) {
            presenter.onDestroy();
            presenter = new ChatInputControllerImpl(this, friendName);
            attachPresenter(presenter);
        }
        return presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Saved under the same key as the argument so that onCreateView reads the name the same way
     * from either bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("chat_msg_name", friendName);
    }

    /**
     * Order matters here: the friend and mode are resolved before inflation, the header is added
     * before loadChatData creates the adapter, and the argument payload is sent only after
     * loadChatData has registered the listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getFragmentActivity();
        if (savedInstanceState == null) {
            friendName = getArguments().getString("chat_msg_name");
        } else {
            friendName = savedInstanceState.getString("chat_msg_name");
        }

        if (friend == null) {
            friend = ImCoreProvider.getInstance().getContactModule().getCachedFriend(friendName);
        }
        // Set theme
        int themeId;
        // The theme is chosen before inflation because cloneInContext with a ContextThemeWrapper
        // applies it to every inflated view; modes 1 and 2 both use the safe theme.
        if (friend != null) {
            if (FriendSettingUtils.isChatStatusOn(friend)) {
                secretMode = true;
                chatMode = 1;
                themeId = R.style.ChatActivity_Theme_Safe;
            } else if (FriendSettingUtils.isChatStatusHidden(friend)) {
                chatMode = 2;
                secretMode = true;
                themeId = R.style.ChatActivity_Theme_Safe;
            } else {
                themeId = R.style.ChatActivity_Theme_Normal;
            }
        } else {
            themeId = R.style.ChatActivity_Theme_Normal;
        }

        View view = inflater.cloneInContext(new ContextThemeWrapper(activity, themeId))
                .inflate(R.layout.fragment_chat, container, false);

        parentView = (ResizeRelativeLayout) view.findViewById(R.id.chat_activity_parent_view);

        // new msg show count and icon
        newCountText = (TextView) view.findViewById(R.id.chat_view_showcount);
        newCountText.setOnClickListener(this);

        unreadLayout = (RelativeLayout) view.findViewById(R.id.unread_layout);
        unreadText = (TextView) view.findViewById(R.id.tv_unread);
        view.findViewById(R.id.ll_unread).setOnClickListener(this);
        view.findViewById(R.id.iv_delete).setOnClickListener(this);

        newMsgIcon = (ImageView) view.findViewById(R.id.iv_new_msg);
        newMsgIcon.setVisibility(View.GONE);

        // Setup list view
        listView = (ListView) view.findViewById(R.id.listview);
        // Touching the list hides the keyboard and resets the bottom panel (see onTouch).
        listView.setOnTouchListener(this);
        listView.performLongClick();
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // setFriction exists from API 11; a 1.5 times friction makes flings stop sooner.
        if (NetworkUtils.isSdkAtLeastHoneycomb()) {
            listView.setFriction(ViewConfiguration.getScrollFriction() * 1.5F);
        }

        // The header is added before loadChatData, which calls headView.hideHeader and sets the
        // adapter after the header exists.
        initLoadMoreHeader();

        friendKey = FriendSettingUtils.getDraft(friend);

        // The bottom input fragment must already be in the activity's layout under
        // fragment_bottom; it is wired to this fragment for typing, sending and voice checks.
        bottomFragment = (ChatBottomFragment) getFragmentActivity().getSupportFragmentManager()
                .findFragmentById(R.id.fragment_bottom);
        bottomFragment.inputListener = this;
        bottomFragment.voiceGate = this;
        bottomFragment.setMode(chatMode);
        voiceHintView = bottomFragment.voiceHintView;
        voiceHintView.setMode(chatMode);

        unreadText = (TextView) view.findViewById(R.id.tv_unread);
        mediaPlayer = SoundRecorder.getInstance();

        backIcon = (ImageView) view.findViewById(R.id.iv_back);

        rightIcon = (ImageView) view.findViewById(R.id.iv_right);
        rightLayout = (RelativeLayout) view.findViewById(R.id.rl_right);
        rightLayout.setOnClickListener(this);
        lockIcon = (ImageView) view.findViewById(R.id.iv_lock);
        lockLayout = (RelativeLayout) view.findViewById(R.id.rl_lock);
        lockLayout.setOnClickListener(this);
        titleLayout = (RelativeLayout) view.findViewById(R.id.rl_chat_title);
        titleContainer = (LinearLayout) view.findViewById(R.id.chat_title_back);

        view.findViewById(R.id.chat_title_back).setOnClickListener(this);

        view.findViewById(R.id.chat_title_back2).setEnabled(false);
        // titleContainer ends up as ll_chat_title, the view that setTitle and the layout listener
        // ask to lay out again.
        titleContainer = (LinearLayout) view.findViewById(R.id.ll_chat_title);

        // Initialize title texts
        titleNameText = (TextView) view.findViewById(R.id.chat_title_friendname);
        friendInfoText = (TextView) view.findViewById(R.id.tv_friend_info);

        titleContainer.requestLayout();

        parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int lastHeight;

            // The title is laid out again after the screen changed height (the keyboard), not on
            // every pass: a request on every pass would start the next one without end.
            @Override
            public void onGlobalLayout() {
                if (parentView.getHeight() != lastHeight) {
                    lastHeight = parentView.getHeight();
                    titleContainer.requestLayout();
                }
            }
        });

        // ImageLoader pauses loading while the list is scrolling
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true, scrollListener));

        // A shrinking height, such as when the keyboard opens, scrolls to the newest message so it
        // stays visible.
        parentView.setOnResizeListener(new ResizeRelativeLayout.OnResizeListener() {
            @Override
            public void onResize(int w, int h, int oldw, int oldh) {
                if (h < oldh) {
                    scrollToBottom();
                }
            }
        });

        lockRedIcon = (ImageView) view.findViewById(R.id.iv_lock_red);
        // The red dot on the lock button depends on the presenter's isMsgDeleted check for a fixed
        // id.
        if (getChatPresenter().isMsgDeleted(13000101L)) {
            lockRedIcon.setVisibility(View.VISIBLE);
        } else {
            lockRedIcon.setVisibility(View.GONE);
        }

        // On a fresh start the arguments may name a different friend than the one resolved above;
        // the cached friend is then dropped so loadChatData looks it up again.
        if (savedInstanceState == null) {
            Bundle savedArgs = getArguments();
            if (savedArgs == null) {
                ChatRouterManager.getInstance().closeChat(getFragmentActivity(), true);
            } else {
                String friendUserName = savedArgs.getString("chat_msg_name");

                if (!TextUtils.isEmpty(friendUserName)) {
                    if (!friendUserName.equals(friendName)) {
                        // Changed to another friend.
                        friend = null;
                    }
                    friendName = friendUserName;
                }
                loadChatData();

                // The arguments may carry a payload to send as soon as the chat opens; msgType
                // selects text, voice, image, video, sticker share or forward, and 0 sends
                // nothing.
                int msgType = savedArgs.getInt("chat_msg_type", 0);
                int msgLength = savedArgs.getInt("chat_msg_length", 0);
                String msgBody = savedArgs.getString("chat_msg_content");
                boolean fromOutside = savedArgs.getBoolean("chat_msg_from_outside");
                int qualityType = savedArgs.getInt("chat_msg_image_qualityType", 0);
                switch (msgType) {
                    case 1: {
                        String msgUrlBody = savedArgs.getString("chat_msg_urlbean");
                        getChatPresenter().sendTextMsg(null, 1, msgBody, true, msgUrlBody);
                        break;
                    }
                    case 2:
                        getChatPresenter().updateMsgProgress(msgBody, 1, msgLength);
                        break;
                    case 3:
                        // An image coming from outside the app takes the presenter's showError
                        // path instead of being sent.
                        if (fromOutside) {
                            getChatPresenter().showError(1);
                            break;
                        }
                        getChatPresenter().sendImage(null, 1, qualityType, msgBody);
                        break;
                    case 5:
                        getChatPresenter().updateUnreadCount(msgBody, 1, msgLength);
                        break;
                    case 6: {
                        // The body must be exactly two parts around "#sticker#": "a#sticker#b"
                        // sends share "a" with type "b", while a body without the separator splits
                        // to one part and nothing is sent.
                        String[] iddocs = msgBody.split("#sticker#");
                        if (iddocs != null && iddocs.length == 2) {
                            getChatPresenter().sendShareMsg(null, 1, iddocs[0], null, iddocs[1], true);
                        }
                        break;
                    }
                    case 85:
                        showForwardDialog(msgBody, 1);
                        break;
                    default:
                        break;
                }
            }
        } else {
            // Recreated from last state.
            friendName = savedInstanceState.getString("chat_msg_name");
            loadChatData();
        }

        // Clears notification ids 0 and 5 now that the conversation is open.
        NotificationHelper.getInstance().cancelNotification(0);
        NotificationHelper.getInstance().cancelNotification(5);
        getChatPresenter().showTitle(friendName);

        // Ten or more secret unread messages show the banner; for example, 12 shows the count 12,
        // and the banner hides after one second unless it is tapped.
        unreadCount = ImCoreProvider.getInstance().getUnreadModule().getSecretUnreadCount(friendName, false);
        if (unreadCount >= 10) {
            String str = String.format(getResources().getString(R.string.message_txt_unread_tip),
                    Integer.valueOf(unreadCount));
            if (unreadText != null) {
                unreadText.setText(str);
                unreadLayout.setVisibility(View.VISIBLE);
                unreadHideTask = new Runnable() {
                    @Override
                    public void run() {
                        if (unreadLayout != null) {
                            unreadLayout.setVisibility(View.GONE);
                        }
                    }
                };
                uiHandler.postDelayed(unreadHideTask, 1000L);
            }
        }

        return view;
    }

    /**
     * Marks the fragment active, then reloads from the store. A non-empty list is reread from its
     * first row's id so paged-in history stays; an empty list gets the newest page and scrolls to
     * the bottom.
     */
    @Override
    public void onResume() {
        super.onResume();
        needsRefresh = true;

        String talkFriendName = getArguments().getString("chat_msg_name");
        if (talkFriendName != null) {
            friendName = talkFriendName;
        }

        friend = ImCoreProvider.getInstance().getContactModule().getCachedFriend(friendName);

        // If the friend is no longer cached, for example after being removed, the chat closes
        // instead of showing stale data.
        if (friend == null) {
            ChatRouterManager.getInstance().closeChat(getFragmentActivity(), true);
        } else {
            refreshChatMode();

            ArrayList<ChatMsg> msgList;
            boolean loadTask;
            if (chatAdapter.getCount() > 0) {
                msgList = ImCoreProvider.getInstance().getChatStore().getMsgsFrom(friendName,
                        chatAdapter.getMessage(0).getId().longValue());
                loadTask = false;
            } else {
                msgList = ImCoreProvider.getInstance().getChatStore().getMsgsBefore(friendName, 0L, pageSize);
                loadTask = true;
            }

            chatAdapter.setChatUserName(friend.getPcSmallImgUrl());
            chatAdapter.replaceMessages(msgList);
            int nCount = chatAdapter.getCount();
            // With pageSize 20, 15 rows hide the header because there is no older page, while 20
            // or more show the load-more state.
            if (nCount < pageSize && headView != null) {
                headView.hideHeader();
            } else if (nCount >= pageSize && headView != null) {
                headView.showLoadMore();
            }

            if (loadTask) {
                scrollToBottom();
            }

            chatAdapter.setChatGroupName(FriendSettingUtils.getChatColor(friend));
            // The background target height excludes the status bar, the same size that
            // loadChatData requests, so both hit the same cache key.
            loadBackground(DisplayUtil.getScreenWidth(), DisplayUtil.getScreenHeight() - DisplayUtil.getStatusBarHeight());

            NotificationManager manager = NotificationHelper.getInstance().getNotificationManager();
            if (manager != null) {
                manager.cancel(null, 0);
                manager.cancel(null, 1);
            }
            // The draft text is already in the input box, and onPause saved it, so the stored copy
            // is dropped to avoid restoring it twice.
            if (!TextUtils.isEmpty(FriendSettingUtils.getDraft(friend))) {
                ImCoreProvider.getInstance().getContactModule().clearMsgDraft(friend);
            }
            bottomFragment.editText.clearFocus();
            InputMethodUtil.hideSoftInput(bottomFragment.editText);
            listView.requestFocus();
        }
    }

    /**
     * The body runs once per resume because needsRefresh is cleared first. It closes the popup and
     * banner, clears unread, ends the typing status, stops audio and saves any typed text as the
     * friend's draft.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (needsRefresh) {
            needsRefresh = false;
            if (unreadLayout != null) {
                unreadLayout.setVisibility(View.GONE);
            }
            if (privacyTipPopup != null) {
                privacyTipPopup.dismiss();
            }
            ImCoreProvider.getInstance().getUnreadModule().clearUnread(friendName);
            stopTypingNotify();
            // Stop play.
            AudioPlayer.getInstance().stop();
            if (bottomFragment != null) {
                String text = bottomFragment.getInputText();
                if (!TextUtils.isEmpty(text) && friend != null) {
                    ImCoreProvider.getInstance().getContactModule().setMsgDraft(friend, text);
                }
            }
        }
    }

    /**
     * Empties the adapter and cancels its pending updates before the list view is torn down, so no
     * update reaches a view that no longer exists.
     */
    @Override
    public void onDestroyView() {
        if (chatAdapter != null) {
            chatAdapter.clearMessages();
            chatAdapter.notifyDataSetChanged();
            chatAdapter.cancelPendingUpdate();
        }
        super.onDestroyView();
    }

    /**
     * Stops the shared SoundRecorder instance when the screen is no longer visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    /**
     * Closes the chat if the friend or the adapter is missing; otherwise refreshes the title and
     * sets the adapter's user value again.
     */
    @Override
    public final void onRestart() {
        if (friend == null) {
            friend = ImCoreProvider.getInstance().getContactModule().getCachedFriend(friendName);
        }
        if (friend == null || chatAdapter == null) {
            ChatRouterManager.getInstance().closeChat(getFragmentActivity(), true);
        } else {
            setTitle(null);
            chatAdapter.setChatUserName(friend.getPcSmallImgUrl());
        }
    }

    /**
     * Closes the chat if the friend cannot be resolved. loadBackground returns false only when
     * parentView is null (the friend is known here), so the rest runs whenever the view exists.
     */
    private void loadChatData() {
        if (friend == null) {
            friend = ImCoreProvider.getInstance().getContactModule().getCachedFriend(friendName);
        }

        if (friend == null) {
            ChatRouterManager.getInstance().closeChat(getFragmentActivity(), true);
        } else if (loadBackground(DisplayUtil.getScreenWidth(),
                DisplayUtil.getScreenHeight() - DisplayUtil.getStatusBarHeight())) {
            setTitle(null);
            newMsgIcon.setVisibility(View.GONE);

            headView.hideHeader();

            bottomFragment = (ChatBottomFragment) getFragmentActivity().getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_bottom);
            bottomFragment.setTargetUser(friendName);
            bottomFragment.voiceGate = this;
            bottomFragment.inputListener = this;

            voiceHintView = bottomFragment.voiceHintView;
            voiceHintView.setMode(chatMode);

            // The ChatCallback maps null server ids and statuses to 0 before forwarding to
            // msgListener.
            baseActivity.registerListener(ImCoreProvider.getInstance().getChatModule(), new ChatCallback() {
                @Override
                public void onNewMsg(ChatMsg chatMsg) {
                    msgListener.onChatMsg(chatMsg);
                }

                @Override
                public void onSendResult(int sendType, String chatFriend, String clientMsgId, Integer serverMsgId, Integer status) {
                    msgListener.onChatSend(sendType, chatFriend, clientMsgId, serverMsgId == null ? 0 : serverMsgId,
                            status == null ? 0 : status);
                }
            });
            baseActivity.registerListener(ImCoreProvider.getInstance().getChatManager(), msgListener);
            baseActivity.registerListener(ImCoreProvider.getInstance().getMediaModule(), msgListener);
            baseActivity.registerListener(ImCoreProvider.getInstance().getVideoBusiness(), msgListener);
            baseActivity.registerListener(ImCoreProvider.getInstance().getVoiceBusiness(), msgListener);
            baseActivity.registerListener(ImCoreProvider.getInstance().getFileBusiness(), msgListener);
            baseActivity.registerListener(ImCoreProvider.getInstance().getP2PManager(), chatListener);

            // The mode is applied before the adapter is filled, because the secret branch below
            // depends on secretMode.
            refreshChatMode();

            // Group link contacts get neither the settings button nor the secret chat lock.
            if (ContactNameUtil.isGroupLinkContact(friend)) {
                rightLayout.setVisibility(View.GONE);
                lockLayout.setVisibility(View.GONE);
            } else {
                rightLayout.setVisibility(View.VISIBLE);
                lockLayout.setVisibility(View.VISIBLE);
            }

            // The adapter starts with the newest page: a message sent as the chat opens is added
            // after it, and onResume reloads from its first row.
            ArrayList<ChatMsg> newMsgs = getChatManager().getMsgsBefore(friendName, 0L, pageSize);
            // The adapter draws through two helpers, textHelper and secretHelper; both get the
            // same action listener and friend so that every row type reacts the same way.
            chatAdapter = new ChatMsgAdapter(getFragmentActivity(), friend.getSex(), friend.getPcSmallImgUrl());
            ChatMsgAdapter adapter = chatAdapter;
            adapter.textHelper.setChatActionListener(msgActionListener);
            adapter.secretHelper.setChatActionListener(msgActionListener);
            ChatMsgAdapter2 textHelper = chatAdapter.textHelper;
            textHelper.friend = friend;
            chatAdapter.secretHelper.chatFriend = friend;

            // The adapter is set after initLoadMoreHeader added the header, and it gets the list
            // so it can redraw rows itself.
            listView.setAdapter(chatAdapter);
            chatAdapter.listView = listView;
            chatAdapter.replaceMessages(newMsgs);

            chatAdapter.setChatGroupName(FriendSettingUtils.getChatColor(friend));

            if (chatAdapter.getCount() >= pageSize) {
                headView.showLoadMore();
            }
            scrollToBottom();

            // In secret mode, a pending invitation (type 29, status 4) as the last row becomes the
            // only row, marked height 20, and the header is hidden.
            if (secretMode && chatAdapter.getCount() > 1) {
                ChatMsg msg = chatAdapter.getMessage(chatAdapter.getCount() - 1);
                if (msg.getMsgType().intValue() == 29 && msg.getStatus().intValue() == 4) {
                    // Keep only the pending secret chat invitation
                    msg.setHeight(20);
                    chatAdapter.clearMessages();
                    chatAdapter.appendMessage(msg);
                    headView.hideHeader();
                }
            }

            // Set draft message to edit
            String draft = FriendSettingUtils.getDraft(friend);
            bottomFragment.clearInput();
            if (!TextUtils.isEmpty(draft)) {
                bottomFragment.appendText(draft);
                ImCoreProvider.getInstance().getContactModule().clearMsgDraft(friend);
            }
            // Tapping a media row in either helper opens the photo browser.
            BaseChatAdapter.ChatMsgListener listener = new BaseChatAdapter.ChatMsgListener() {
                @Override
                public final void onMsgChanged(ChatMsg msg) {
                    openPhotoBrowse(msg);
                }

                @Override
                public final void onNameChanged(String fileName, String filePath) {
                }
            };
            chatAdapter.textHelper.nameChangeListener = listener;
            chatAdapter.secretHelper.nameChangeListener = listener;

            // Mode 2 shows the waiting hint with the friend's shortened nickname.
            if (chatMode == 2) {
                bottomFragment.showWaitingHint(EllipsizeUtils.truncateDisplayName(friend.getNickName()));
            }

            showOfflineStatus(friend.iOnline, friend.iUpdateTime);
        }
    }

    /**
     * A null or empty argument keeps the current status line; the friend's name is always
     * refreshed.
     */
    public final void setTitle(String typeName) {
        if (getFragmentActivity() != null && titleNameText != null && friend != null) {
            if (!TextUtils.isEmpty(typeName)) {
                friendInfoText.setText(typeName);
            }
            titleNameText.setText(ContactNameUtil.resolveFriendName(friend, false));
            titleContainer.requestLayout();
        }
    }

    /**
     * Each call inflates a new header that starts hidden, adds it and then sets the adapter again,
     * which may still be null on the first call from onCreateView.
     */
    public final void initLoadMoreHeader() {
        View showmoreheader = LayoutInflater.from(getFragmentActivity()).inflate(R.layout.item_chat_list_showmore, null);
        headView = (ChatListHeadView) showmoreheader.findViewById(R.id.chat_list_parentview);
        headView.setOnClickListener(this);
        headView.hideHeader();
        headView.setAutoScroll(true);
        headerShown = true;
        listView.addHeaderView(showmoreheader);
        listView.setAdapter(chatAdapter);
    }

    /**
     * Does nothing when detached. Mode 0 restores the normal icons, bars and theme and turns
     * secretMode off; modes 1 and 2 share the secret style and differ only in the waiting hint.
     */
    private void applyModeStyle(int mode) {
        if (getFragmentActivity() != null) {
            switch (mode) {
                case 0:
                    backIcon.setImageResource(R.drawable.ic_new_chat_back);
                    rightLayout.setBackgroundResource(R.drawable.click_trans_to_halftrans);
                    rightIcon.setImageResource(R.drawable.ic_message_more);
                    lockLayout.setBackgroundResource(R.drawable.click_trans_to_halftrans);
                    lockIcon.setImageResource(R.drawable.ic_message_lock);
                    titleLayout.setBackgroundResource(R.drawable.bg_base_action_bar);
                    setStatusBarColorRes(R.color.base_status_bar);
                    bottomFragment.applyTheme(R.style.ChatActivity_Theme_Normal);
                    voiceHintView.setMode(mode);
                    friendInfoText.setTextColor(getResources().getColor(R.color.chat_status_title));
                    secretMode = false;
                    getChatPresenter().setInputEnabled(secretMode);
                    break;
                case 1:
                    applySecretStyle();
                    bottomFragment.hideWaitingHint();
                    break;
                case 2:
                    applySecretStyle();
                    bottomFragment.showWaitingHint(EllipsizeUtils.truncateDisplayName(friend.getNickName()));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Secret styling of the lock, title bar, status bar and input theme; it also turns secretMode
     * on and enables the secret input.
     */
    private void applySecretStyle() {
        backIcon.setImageResource(R.drawable.ic_new_chat_back);
        rightLayout.setBackgroundResource(R.drawable.click_trans_to_halftrans);
        rightIcon.setImageResource(R.drawable.ic_message_more);
        lockIcon.setImageResource(R.drawable.ic_message_nolock);
        lockLayout.setBackgroundResource(R.drawable.click_trans_to_halftrans);
        titleLayout.setBackgroundResource(R.color.safe_talk_secert);
        setStatusBarColorRes(R.color.base_status_secret_bar);

        bottomFragment.applyTheme(R.style.ChatActivity_Theme_Safe);
        voiceHintView.setMode(1);

        friendInfoText.setTextColor(getResources().getColor(R.color.base_secret_light));
        secretMode = true;
        getChatPresenter().setInputEnabled(secretMode);
    }

    /**
     * The status bar belongs to the activity, so it is recoloured only while this fragment is
     * resumed or active.
     */
    public final void setStatusBarColorRes(int colorRes) {
        if (needsRefresh || isChatActive()) {
            baseActivity.setStatusBarColor(colorRes);
        }
    }

    /**
     * Derives mode and secretMode from the friend's stored settings, with status on taking
     * precedence over hidden, then restyles; with no friend only the waiting hint is hidden.
     */
    private void refreshChatMode() {
        bottomFragment.hideWaitingHint();
        if (friend != null) {
            if (FriendSettingUtils.isChatStatusOn(friend)) {
                secretMode = true;
                chatMode = 1;
                StatisticsAgent.getInstance().onEvent("01000045");
            } else if (FriendSettingUtils.isChatStatusHidden(friend)) {
                chatMode = 2;
                secretMode = true;
            } else {
                secretMode = false;
                chatMode = 0;
            }
            applyModeStyle(chatMode);
            getChatPresenter().setInputEnabled(secretMode);
        }
    }

    /**
     * Returns false so that the list still handles the touch for scrolling and item clicks.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.listview:
                if (getFragmentActivity() != null) {
                    View currentFocus = getFragmentActivity().getWindow().peekDecorView();
                    if (currentFocus != null) {
                        InputMethodUtil.hideSoftInput(currentFocus);
                    }
                }
                bottomFragment.resetLayout();
                break;
        }
        return false;
    }

    /**
     * Banner and badge clicks, the header, settings, back and the lock button that starts or quits
     * a secret chat.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_delete:
                if (unreadHideTask != null) {
                    uiHandler.removeCallbacks(unreadHideTask);
                    unreadHideTask = null;
                }
                unreadLayout.setVisibility(View.GONE);
                break;
            // Replaces the list with a type 10 marker row followed by unreadCount messages from
            // the store. The marker takes the id of the first real row so that paging continues
            // before it; for example, 12 unread give 13 rows.
            case R.id.ll_unread: {
                if (unreadHideTask != null) {
                    uiHandler.removeCallbacks(unreadHideTask);
                    unreadHideTask = null;
                }
                unreadLayout.setVisibility(View.GONE);
                ArrayList<ChatMsg> unreadList = new ArrayList<>();
                ChatMsg msg = new ChatMsg();
                msg.setMsgType(10);
                unreadList.add(msg);
                unreadList.addAll(getChatManager().getMsgsBefore(friendName, 0L, unreadCount));
                if (unreadList.size() >= 2) {
                    msg.setId(unreadList.get(1).getId());
                }
                chatAdapter.replaceMessages(unreadList);
                // Up to 50 rows scroll smoothly to the top. Longer lists jump there after layout
                // and are redrawn 500 ms later if still active.
                if (chatAdapter.getCount() <= 50) {
                    scrollToTop(true);
                    break;
                }
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollToTop(false);
                    }
                });
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        if (chatAdapter != null && isChatActive()) {
                            chatAdapter.notifyDataSetChanged();
                        }
                    }
                }, 500L);
                break;
            }
            case R.id.chat_view_showcount:
                scrollToBottom();
                break;
            case R.id.chat_list_parentview:
                loadMoreHistory();
                break;
            case R.id.rl_right:
                ChatSetActivity.launch(baseActivity, friendName);
                StatisticsAgent.getInstance().onEvent("01000025");
                break;
            case R.id.chat_title_back:
                InputMethodUtil.hideSoftInput(baseActivity.getCurrentFocus());
                ChatRouterManager.getInstance().closeChat(getFragmentActivity(), false);
                break;
            // Start or quit the secret chat
            case R.id.rl_lock: {
                // Starting is refused while a call with this friend is in progress. The call's
                // names are "#"-separated, so the friend matches the whole list, "name#" or
                // "#name#", and a toast names the call type.
                if (chatMode == 0) {
                    if (VideoActivity.current != null) {
                        String userNames = VideoActivity.current.userNameList;
                        if (userNames.equals(friend.getUserName()) || userNames.contains(friend.getUserName() + "#")
                                || userNames.contains("#" + friend.getUserName() + "#")) {
                            if (VideoActivity.current.mediaType == 1) {
                                ToastUtil.showToastRes(R.string.chat_video_txt_againminitips);
                                break;
                            }
                            if (VideoActivity.current.mediaType == 2) {
                                ToastUtil.showToastRes(R.string.chat_voice_txt_againminitips);
                            }
                            break;
                        }
                    }
                    StatisticsAgent.getInstance().onEvent("01000024");
                    // iUpdateTime is in seconds (showOfflineStatus uses 86400 per day); a friend
                    // offline for more than 60 s triggers a confirmation, and only its second
                    // button starts the chat.
                    if (friend.iOnline == 0 && friend.iUpdateTime > 60L) {
                        String time = ChatUtils.formatDuration(friend.iUpdateTime, baseActivity);
                        String content = String.format(getString(R.string.secretchat_txt_offline_tips), time);
                        DialogUtils.showTitleResDialog(baseActivity, content, R.string.secretchat_txt_offline_title,
                                R.string.secretchat_button_return_chat, R.string.chat_button_contine_secretchat,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        startSecretChat();
                                    }
                                }).show();
                        break;
                    }
                    startSecretChat();
                    break;
                }
                // Quitting from mode 1 or 2: cancel the session natively, save the quit notice on
                // a thread, mark the session row 30, clear the stored status and return to normal
                // mode.
                if (chatMode != 1 && chatMode != 2) {
                    break;
                }
                String userName = ImCoreProvider.getInstance().getAccountModule().getUserName();
                String mTransID = ChatMsgUtils.buildMsgKey("IGG_TEXT", userName, friendName, System.currentTimeMillis());
                String content = String.format(getFragmentActivity().getString(R.string.chat_txt_secretchat_quit));
                ChatMsg quitMsg = ImCoreProvider.getInstance().getP2PManager().createNoticeMsg(friendName, content, 30, 2);
                String chatFriendId = FriendSettingUtils.getTalkSessionId(friend);
                P2PChatManager p2pManager = ImCoreProvider.getInstance().getP2PManager();
                JavaCallC.P2PCancel(friendName, userName, mTransID);
                new QuitMsgSaveThread(p2pManager, quitMsg, chatFriendId).start();
                updateMsgStatus(chatFriendId, 30, false, null);
                ImCoreProvider.getInstance().getContactModule().setPrivacyTalkStatus(false, friend);
                chatMode = 0;
                secretMode = false;
                applyModeStyle(chatMode);
                bottomFragment.hideWaitingHint();
                // If cancelUploadingMsgs returns false, only the quit notice is appended;
                // otherwise the list is reread from its first row's id, picking up uploads whose
                // state changed.
                if (!ImCoreProvider.getInstance().getP2PManager().cancelUploadingMsgs(friendName)) {
                    onMsgSent(quitMsg, true, true);
                    break;
                }
                ArrayList<ChatMsg> newMsgs = getChatManager().getMsgsFrom(friendName,
                        chatAdapter.getMessage(0).getId().longValue());
                chatAdapter.replaceMessages(newMsgs);
                scrollToBottom();
                break;
            }
            default:
                break;
        }
    }

    /**
     * needsRefresh is set in onResume and cleared in onPause, so this means attached and in the
     * foreground.
     */
    public final boolean isChatActive() {
        return isAdded() && needsRefresh;
    }

    /**
     * Start privacy talk.
     */
    final void startSecretChat() {
        // Nothing happens unless isOnlineAndLoggedIn(true) allows it.
        if (isOnlineAndLoggedIn(true)) {
            // Sends the public key, builds the type 29 invitation with status 4, resets the list
            // and header, and applies mode 2 so that the waiting hint shows.
            if (privacyTipPopup != null) {
                privacyTipPopup.dismiss();
            }
            getChatPresenter().scrollToBottom();
            chatMode = 2;
            long curTime = System.currentTimeMillis();
            AccountModule accountModule = ImCoreProvider.getInstance().getAccountModule();
            String userName = accountModule.getUserName();
            String nickName = accountModule.getNickName();
            String mTransID = ChatMsgUtils.buildMsgKey("IGG_TEXT", userName, friendName, curTime);
            P2PChatManager.replyP2PPublicKey(friendName, userName, mTransID, nickName);

            ChatMsg infoMessage = new ChatMsg();
            infoMessage.setMsgType(29);
            infoMessage.mChatFriendDisplayName = friend.getNickName();
            infoMessage.setChatFriend(friendName);
            infoMessage.setChatDirection(2);
            infoMessage.setClientMsgID(mTransID);
            infoMessage.setStatus(4);
            infoMessage.setSecret(true);
            infoMessage.setTimeStamp(System.currentTimeMillis() / 1000L);
            String display = ContactNameUtil.stripBrackets(friend.getNickName());
            // Nicknames longer than 12 characters are cut to 12 plus an ellipsis; a 15-character
            // name shows its first 12.
            infoMessage.setContent(getString(R.string.chat_txt_secretchat_invite,
                    display.length() > 12 ? display.substring(0, 12) + "\u2026" : display));

            if (chatAdapter != null && chatAdapter.getCount() > 0) {
                chatAdapter.clearMessages();
            }

            if (headView != null) {
                listView.removeHeaderView(headView);
                listView.setAdapter(null);
            }
            initLoadMoreHeader();

            applyModeStyle(chatMode);

            // The invitation is saved first and read back from the store so the row has its stored
            // id, which loadMoreMessagesInto pages from.
            ImCoreProvider.getInstance().getMsgStore().saveMsg(infoMessage, false, true);
            ChatMsg newMsg = getChatManager().getChatMsg(friendName, infoMessage.getClientMsgID());
            // Height 20 marks it as the trailing placeholder that onMsgFailed resets when another
            // message follows.
            newMsg.setHeight(20);
            onMsgSent(newMsg, false, true);
            bottomFragment.resetLayout();
        }
    }

    /**
     * Transcript mode forces the scroll during the data change; the posted step runs after layout.
     * With one header row, adapter item i sits at list position i + 1, so setSelection(count)
     * selects the last message.
     */
    final void scrollToBottom() {
        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        listView.post(new Runnable() {
            @Override
            public final void run() {
                if (chatAdapter.getCount() > 1) {
                    listView.setSelection(chatAdapter.getCount());
                }
                listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
            }
        });
    }

    /**
     * With 0 or 1 rows no scroll is started; the transcript mode is still reset after layout.
     */
    final void scrollToTop(boolean smooth) {
        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        if (chatAdapter.messages.size() > 1) {
            if (smooth) {
                smoothScrolling = true;
                listView.smoothScrollToPosition(0);
            } else {
                listView.setSelection(0);
            }
        }
        listView.post(new Runnable() {
            @Override
            public final void run() {
                listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
            }
        });
    }

    /**
     * Runs only when the header is in its load-more state. Expanding the header triggers the
     * background load, and collapsing it merges the buffered rows.
     */
    private void loadMoreHistory() {
        if (headView != null && headView.getLoadMoreState()) {
            loadedMsgs.clear();
            if (loadMoreListener == null) {
                loadMoreListener = new ChatListHeadView.AnimationListener() {
                    @Override
                    public final void onExpandFinished() {
                        loadMoreMessagesInto();
                    }

                    @Override
                    public final void onCollapseFinished() {
                        int size;
                        if (loadedMsgs != null && loadedMsgs.size() > 0) {
                            AppLogger.logDebug("ChatFragment", "old count = " + chatAdapter.getCount()
                                    + " new old = " + loadedMsgs.size());
                            size = loadedMsgs.size();
                            ChatMsgAdapter adapter = chatAdapter;
                            ArrayList<ChatMsg> newMsgs = loadedMsgs;
                            if (newMsgs != null && newMsgs.size() > 0) {
                                // Older rows are inserted at the front of the adapter's list;
                                // setSelection(size) then keeps the previously first message near
                                // the top, for example selection 20 after a 20-row page.
                                adapter.messages.addAll(0, newMsgs);
                                newMsgs.clear();
                                adapter.refresh();
                            }
                            listView.setSelection(size);
                        } else {
                            size = 0;
                        }
                        AppLogger.logDebug("ChatFragment", "loadMore");
                        // An empty page means no older history, so the header hides.
                        if (size == 0) {
                            headView.hideHeader();
                        }
                    }
                };
            }
            headView.setmAnimationListener(loadMoreListener);
            headView.setState(true);
            headView.setClickable(false);
        }
    }

    /**
     * time is in seconds and only the largest non-zero unit is shown: 90061 gives 1 day, 7260
     * gives 2 hours, 125 gives 2 minutes. Online, or offline for 60 s or less, shows the online
     * text.
     */
    private void showOfflineStatus(int iOnline, long time) {
        if (getFragmentActivity() != null) {
            String content;
            if (iOnline == 0 && time > 60L) {
                Context context = getFragmentActivity();
                long days = time / 86400L;
                long hours = time % 86400L / 3600L;
                long minutes = time % 3600L / 60L;
                StringBuffer sbf = new StringBuffer();
                if (days > 0L) {
                    sbf.append(context.getResources().getQuantityString(R.plurals.days_min, (int) days,
                            Long.valueOf(days)));
                } else if (hours > 0L) {
                    sbf.append(context.getResources().getQuantityString(R.plurals.hours_min, (int) hours,
                            Long.valueOf(hours)));
                } else if (minutes > 0L) {
                    sbf.append(context.getResources().getQuantityString(R.plurals.minutes_min, (int) minutes,
                            Long.valueOf(minutes)));
                }
                String lastTime = sbf.toString();
                content = String.format(getString(R.string.chat_txt_offline_time), lastTime);
            } else {
                content = getString(R.string.chat_txt_online);
            }
            setTitle(content);
        }
    }

    /**
     * Appends the message to the list if it belongs to this friend. In secret mode it first clears
     * the height-20 mark of a trailing invitation. It scrolls to the bottom when the flag is true.
     */
    @Override
    public final void onMsgFailed(ChatMsg mChatMsg, boolean isFailed) {
        if (getFragmentActivity() != null && mChatMsg != null && friendName.equals(mChatMsg.getChatFriend())) {
            AppLogger.logDebug("ChatFragment", "add msg to adpater id = " + mChatMsg.getClientMsgID());
            if (secretMode && chatAdapter != null && chatAdapter.getCount() > 0) {
                ChatMsg last = chatAdapter.getMessage(chatAdapter.getCount() - 1);
                if (last.getMsgType().intValue() == 29 && last.getHeight().intValue() == 20) {
                    last.setHeight(0);
                }
            }
            chatAdapter.appendMessage(mChatMsg);
            if (isFailed) {
                scrollToBottom();
            }
        }
    }

    /**
     * Posts the append to uiHandler so that callers on other threads add rows on the UI thread.
     */
    @Override
    public final void onMsgSent(final ChatMsg mChatMsg, final boolean isFailed, boolean needsDetect) {
        if (mChatMsg != null && friendName.equals(mChatMsg.getChatFriend())) {
            uiHandler.post(new Runnable() {
                @Override
                public final void run() {
                    onMsgFailed(mChatMsg, isFailed);
                }
            });
        }
    }

    /**
     * Voice recording needs a known friend; otherwise a toast explains the failure.
     */
    @Override
    public final boolean isVoiceReady() {
        boolean canVoiceSend;
        if (friend == null) {
            ToastUtil.showToastRes(R.string.chat_msg_stranger_fail_voice);
            canVoiceSend = false;
        } else {
            canVoiceSend = true;
        }
        return canVoiceSend;
    }

    /**
     * Same check as isVoiceReady, with the video failure toast.
     */
    @Override
    public final boolean canStartVoice() {
        boolean canStartVoice;
        if (friend == null) {
            ToastUtil.showToastRes(R.string.chat_msg_stranger_fail_video);
            canStartVoice = false;
        } else {
            canStartVoice = true;
        }
        return canStartVoice;
    }

    /**
     * Sends typing status 1 once per typing session. Text equal to the saved draft, such as the
     * restored draft, does not count; stopTypingNotify resets the flag.
     */
    @Override
    public final void onInputChanged(String input, int start, CharSequence before, int count) {
        if (!TextUtils.isEmpty(input) && (friendKey == null || !friendKey.equals(input)) && !typingNotified) {
            ImCoreProvider.getInstance().getDirectSendBusiness().sendDirectStatus(friendName, 1);
            typingNotified = true;
        }
    }

    private void stopTypingNotify() {
        if (typingNotified) {
            ImCoreProvider.getInstance().getDirectSendBusiness().sendDirectStatus(friendName, 0);
            typingNotified = false;
        }
    }

    /**
     * The input is cleared before sending and the typing status is ended afterward.
     */
    @Override
    public final void onSendMessage(String content) {
        bottomFragment.clearInput();
        getChatPresenter().sendTextMsg(null, 1, content, true, "");
        stopTypingNotify();
    }

    @Override
    public final void onVoiceRecorded(String path, int length) {
        getChatPresenter().updateMsgProgress(path, 1, length);
    }

    @Override
    public final void onInputAttach(String title, String content, String type, boolean needParse) {
        getChatPresenter().sendShareMsg(null, 1, title, content, type, needParse);
    }

    /**
     * Normal transcript mode stops the list from jumping while the keyboard opens; the adapter is
     * then redrawn.
     */
    @Override
    public final void onInputFocused() {
        if (listView != null) {
            listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
        }
        if (chatAdapter != null) {
            chatAdapter.refresh();
        }
    }

    /**
     * Returns {@code lastMode} when the secret chat was quit elsewhere, otherwise -1.
     */
    private int checkSecretChange() {
        // Also reconciles secretMode with the stored status and shows a toast when the chat was
        // quit or joined elsewhere; in the non-quit case the presenter's input state is refreshed.
        int result;
        if (secretMode && !FriendSettingUtils.isChatStatusOn(friend)) {
            secretMode = false;
            ToastUtil.showToastRes(R.string.privatechat_err_already_quit);
            result = lastMode;
        } else {
            if (!secretMode && FriendSettingUtils.isChatStatusOn(friend)) {
                secretMode = true;
                ToastUtil.showToastRes(R.string.privatechat_err_already_join);
            }
            getChatPresenter().setInputEnabled(secretMode);
            result = -1;
        }
        return result;
    }

    /**
     * Handle the result from sub-activities.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled. Video takes a loop: request 23 returns a recording,
        // which opens the preview with request 4, and the preview either records again (action 5)
        // or sends (action 6).
        AppLogger.debugLink("chat requestCode:" + requestCode + ",resultCode:" + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 4: {
                    int action = data.getIntExtra(VideoPreviewActivity.extraType, 0);
                    if (5 == action) {
                        String mVideoClientID = ChatMsgUtils.buildMsgKey("IGG_VIDEO", "username", "friendName",
                                System.currentTimeMillis());
                        VideoRecordActivity.startForResult(23, getFragmentActivity(), mVideoClientID);
                        break;
                    }
                    // The preview sends only if the secret chat did not end meanwhile; the scroll
                    // waits for the list's next layout.
                    if (6 == action && lastMode != checkSecretChange()) {
                        String videoFilePath = data.getStringExtra(VideoPreviewActivity.extraClientId);
                        int duration = data.getIntExtra(VideoPreviewActivity.extraLength, 0);
                        getChatPresenter().updateUnreadCount(videoFilePath, 1, duration);
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollToBottom();
                            }
                        });
                    }
                    break;
                }
                // Settings results: clear the history, or push a changed secret timer or copy
                // setting unless the secret chat has ended.
                case 7:
                    if (data.getIntExtra("clear_chat_history", 0) == 1 && chatAdapter != null) {
                        chatAdapter.clearMessages();
                        chatAdapter.refresh();
                    }
                    if (secretMode) {
                        boolean isTimeChanged = data.getBooleanExtra("secrect_time", false);
                        boolean isCopy = data.getBooleanExtra("copy_setting", false);
                        if (isTimeChanged) {
                            if (lastMode == checkSecretChange()) {
                                break;
                            }
                            getChatPresenter().setUnreadCount(0, FriendSettingUtils.getSecretChatTime(friend));
                        }
                        if (isCopy && lastMode != checkSecretChange()) {
                            int copyValue = FriendSettingUtils.isSecretChatCopy(friend) ? 1 : 0;
                            getChatPresenter().setUnreadCount(1, copyValue);
                        }
                    }
                    break;
                case 8:
                    ChatRouterManager.getInstance().closeChat(getFragmentActivity(), false);
                    break;
                case 11:
                    if (lastMode != checkSecretChange()) {
                        getChatPresenter().sendLocation(data, 1, "", 0.0, 0.0, "");
                    }
                    break;
                case 13: {
                    String url = data.getStringExtra("extrs_url");
                    String secondMsg = data.getStringExtra("second_msg");
                    AppLogger.debugLink("url:" + url + ",secondMsg:" + secondMsg);
                    if (lastMode != checkSecretChange()) {
                        getChatPresenter().sendTextMsg(null, 1, secondMsg, true, "");
                        getChatPresenter().sendTextMsg(null, 1, url, true, "");
                    }
                    break;
                }
                case 20:
                    ChatRouterManager.getInstance().closePhotoBrowse(getFragmentActivity());
                    break;
                case 21:
                    if (lastMode != checkSecretChange()) {
                        String currentPhotoFileName = MediaFragment.getCameraImagePath();
                        getChatPresenter().updateMsgState(currentPhotoFileName, 1, true);
                    }
                    break;
                case 22:
                    if (PhotoSelectionManager.getInstance().getCount() != 0 && lastMode != checkSecretChange()) {
                        getChatPresenter().showError(1);
                    }
                    break;
                case 23: {
                    String mVideoClientID = data.getStringExtra("key_video_client_id");
                    int length = data.getIntExtra("key_video_time_length", 0);
                    // Recordings shorter than 3 seconds are rejected with a toast and a statistics
                    // event.
                    if (length < 3) {
                        ToastUtil.showToastRes(R.string.chat_msg_too_short);
                        StatisticsAgent.getInstance().onEvent("01000039");
                        break;
                    }
                    VideoPreviewActivity.start(getFragmentActivity(), mVideoClientID, length, 4);
                    break;
                }
                case 24:
                    if (lastMode != checkSecretChange()) {
                        showForwardDialog(data.getStringExtra("friend_name"), 1);
                    }
                    break;
                case 101:
                    ToastUtil.showToastRes(R.string.add_txt_verifyhint_send);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds the confirmation text with the target's nickname, whether the target is the account
     * itself or a cached friend; an unknown target shows no dialog. Both buttons only dismiss.
     */
    private void showForwardDialog(String target, int type) {
        String resFormat = baseActivity.getString(R.string.people_choose_confirm_txt);
        String message;
        if (!TextUtils.isEmpty(target) && target.equals(ImCoreProvider.getInstance().getAccountInfo().getUserName())) {
            message = String.format(resFormat, ImCoreProvider.getInstance().getAccountInfo().getNickName());
        } else {
            Friend targetFriend = ImCoreProvider.getInstance().getContactModule().getCachedFriend(target);
            if (targetFriend == null) {
                return;
            }
            message = String.format(resFormat, targetFriend.getNickName());
        }
        String content = ContactNameUtil.stripBrackets(message);
        DialogUtils.showNoticeDialog(baseActivity, content, baseActivity.getString(R.string.btn_ok),
                baseActivity.getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Converts an adapter index to a child index: with first visible position 5 and one header,
     * firstPos is 4, so message 7 is child 3. The whole adapter is redrawn only if that child
     * exists.
     */
    private void refreshItemIfVisible(int position) {
        int firstPos = listView.getFirstVisiblePosition() - listView.getHeaderViewsCount();
        if (listView.getChildAt(position - firstPos) != null) {
            chatAdapter.refresh();
        }
    }

    /**
     * Finds the row by client id, sets the status and a non-empty file path, and redraws if
     * visible.
     */
    final void updateMsgStatus(String msgId, int status, boolean id, String filePath) {
        int position = findMsgPosition(msgId);
        if (position != -1) {
            ChatMsg message = chatAdapter.getMessage(position);
            if (message != null) {
                message.setStatus(status);
                if (!TextUtils.isEmpty(filePath)) {
                    message.setFilePath(filePath);
                }
                chatAdapter.setMessageAt(position, message);
                refreshItemIfVisible(position);
            }
        }
    }

    /**
     * Linear scan for the first row with that client id; returns -1 for an empty id, a missing
     * adapter or no match.
     */
    private int findMsgPosition(String clientMsgID) {
        if (!TextUtils.isEmpty(clientMsgID) && chatAdapter != null) {
            int size = chatAdapter.getCount();
            for (int i = 0; i < size; i++) {
                ChatMsg msg = chatAdapter.getMessage(i);
                if (msg != null && clientMsgID.equals(msg.getClientMsgID())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * A server id of 0 tells updateMsgServerId to keep the existing server id.
     */
    @Override
    public final void onMsgStateChanged(String msgId, int status, boolean scroll) {
        updateMsgServerId(msgId, status, false, null, 0L);
    }

    /**
     * Updates status, the optional uri and the dimensions of a sent media row, then redraws if
     * visible.
     */
    @Override
    public final void onMediaMsgSent(String msgKey, int status, boolean isFailed, String uri, int width, int height) {
        int position = findMsgPosition(msgKey);
        if (position != -1) {
            ChatMsg msg = chatAdapter.getMessage(position);
            if (msg != null) {
                msg.setStatus(status);
                if (!TextUtils.isEmpty(uri)) {
                    msg.setFilePath(uri);
                }
                msg.setWidth(height);
                msg.setHeight(width);
                chatAdapter.setMessageAt(position, msg);
                refreshItemIfVisible(position);
            }
        }
    }

    /**
     * Hiding the fragment empties the adapter and cancels pending updates.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        AppLogger.logDebug("ChatFragment", "onHiddenChanged " + hidden);
        if (hidden && chatAdapter != null) {
            chatAdapter.clearMessages();
            chatAdapter.cancelPendingUpdate();
            chatAdapter.notifyDataSetChanged();
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * A nonzero server id is narrowed to int before storing; an empty path keeps the existing one.
     */
    private void updateMsgServerId(String msgKey, int status, boolean isAnime, String filePath, long srvMsgId) {
        int position = findMsgPosition(msgKey);
        if (position != -1) {
            ChatMsg message = chatAdapter.getMessage(position);
            if (message != null) {
                message.setStatus(status);
                if (srvMsgId != 0L) {
                    message.setServerMsgID((int) srvMsgId);
                }
                if (!TextUtils.isEmpty(filePath)) {
                    message.setFilePath(filePath);
                }
                chatAdapter.setMessageAt(position, message);
                refreshItemIfVisible(position);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Applies the friend's chat background scaled and cropped to the given size.
     */
    final boolean loadBackground(final int widthPixels, final int heightPixels) {
        // Returns false only when parentView is null (the chat is closed) or the friend is null
        // (default colour). Cache keys are the path for the source image and the path plus height
        // for the scaled crop.
        boolean loaded = false;
        if (parentView == null) {
            ChatRouterManager.getInstance().closeChat(getFragmentActivity(), true);
        } else if (friend == null) {
            // Default background.
            parentView.setBackgroundResource(R.color.chat_bg_color);
        } else {
            final String bgpath = FriendSettingUtils.getChatBackground(friend);
            // An empty path or "chat_bg_white" uses the plain background colour.
            if (!TextUtils.isEmpty(bgpath) && !"chat_bg_white".equals(bgpath)) {
                Bitmap bitmap = ImageCache.getInstance().get(bgpath);
                if (bitmap != null && !bitmap.isRecycled()) {
                    Bitmap bg = ImageCache.getInstance().get(bgpath + heightPixels);
                    if (bg != null) {
                        try {
                            if (!bg.isRecycled()) {
                                BitmapDrawable drawable = new BitmapDrawable(getResources(), bg);
                                parentView.setBackgroundDrawable(drawable);
                                return true;
                            }
                        } catch (Throwable e) {
                        }
                    }
                } else {
                    // When the source image is gone from the cache, every scaled crop derived from
                    // it is evicted so that none is reused.
                    for (Integer size : pendingBgSizes) {
                        int sizeValue = size;
                        ImageCache.getInstance().remove(bgpath + sizeValue);
                    }
                }
                if (bgLoading) {
                    loaded = true;
                } else {
                    if (!pendingBgSizes.contains(heightPixels)) {
                        pendingBgSizes.add(Integer.valueOf(heightPixels));
                    }
                    CustomAsyncTask<Void, Void, Bitmap> task = new CustomAsyncTask<Void, Void, Bitmap>() {
                        @Override
                        protected Bitmap doInBackground(Void... params) {
                            // The flag is set on the worker thread; the check before execute below
                            // only sees the state at the moment the task is created.
                            bgLoading = true;
                            Bitmap bg = ImageCache.getInstance().get(bgpath + heightPixels);
                            if (bg == null || bg.isRecycled()) {
                                Bitmap bgbmp = ImageCache.getInstance().get(bgpath);
                                if (bgbmp == null || bgbmp.isRecycled()) {
                                    bgbmp = ImageUtil.decodeImage(bgpath);
                                }
                                if (bgbmp != null && !bgbmp.isRecycled()) {
                                    ImageCache.getInstance().put(bgpath, bgbmp);
                                    if (bgbmp.getWidth() != widthPixels || bgbmp.getHeight() != heightPixels) {
                                        int w = DisplayUtil.getScreenWidth();
                                        int h = DisplayUtil.getScreenHeight() - DisplayUtil.getStatusBarHeight();
                                        Matrix matrix = new Matrix();
                                        float scale;
                                        // Scales by the larger ratio so the image covers the
                                        // target: a 720x1280 image for 1080x1794 gives ratios 1.5
                                        // and about 1.40, so 1.5 scales it to 1080x1920.
                                        if ((float) w / bgbmp.getWidth() > (float) h / bgbmp.getHeight()) {
                                            scale = (float) w / bgbmp.getWidth();
                                        } else {
                                            scale = (float) h / bgbmp.getHeight();
                                        }
                                        matrix.postScale(scale, scale);
                                        try {
                                            bgbmp = Bitmap.createBitmap(bgbmp, 0, 0, bgbmp.getWidth(),
                                                    bgbmp.getHeight(), matrix, true);
                                        } catch (Throwable e) {
                                        }
                                    }
                                    // The crop is horizontally centred and anchored at the top; in
                                    // the example above left is 0 and rows 0 to 1793 are kept. A
                                    // scaled image smaller than the target yields no background.
                                    if (bgbmp != null && !bgbmp.isRecycled() && bgbmp.getWidth() >= widthPixels
                                            && bgbmp.getHeight() >= heightPixels) {
                                        int left = (bgbmp.getWidth() - widthPixels) / 2;
                                        bg = null;
                                        try {
                                            bg = Bitmap.createBitmap(bgbmp, left, 0, widthPixels, heightPixels, null,
                                                    true);
                                            if (bg != null && !bg.isRecycled()) {
                                                ImageCache.getInstance().put(bgpath + heightPixels, bg);
                                            }
                                        } catch (Throwable e) {
                                        }
                                    } else {
                                        bg = null;
                                    }
                                } else {
                                    bg = null;
                                }
                            }
                            return bg;
                        }

                        @Override
                        protected void onPostExecute(Bitmap result) {
                            super.onPostExecute(result);
                            // The flag is cleared on the UI thread before the result is applied; a
                            // null result leaves the current background.
                            bgLoading = false;
                            if (result != null) {
                                try {
                                    if (!result.isRecycled()) {
                                        BitmapDrawable drawable = new BitmapDrawable(getResources(), result);
                                        parentView.setBackgroundDrawable(drawable);
                                    }
                                } catch (Throwable e) {
                                }
                            }
                        }
                    };
                    if (!bgLoading) {
                        if (NetworkUtils.isSdkAtLeastHoneycomb()) {
                            task.executeOnExecutor(CustomAsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            task.execute();
                        }
                    }
                    loaded = true;
                }
            } else {
                parentView.setBackgroundResource(R.color.chat_bg_color);
                loaded = true;
            }
        }
        return loaded;
    }

    /** Shows a hint for a send error, or the verification tip when the friend removed us. */
    private void handleSendError(int errorCode) {
        // The first switch lists codes that need no further UI, success (0) included. -34 falls
        // through to the verification tip row, and any other code only shows the ErrorHandler text
        // as a toast.
        boolean handled;
        switch (errorCode) {
            case -65535:
            case -65534:
            case -33:
            case 0:
            case 13:
            case 103:
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        if (!handled) {
            switch (errorCode) {
                case -34:
                    break;
                case -33: {
                    String errorMsg = ErrorHandler.getErrorMessage(-33);
                    ChatMsg msg = new ChatMsg();
                    msg.setChatFriend(friend.getUserName());
                    msg.setContent(errorMsg);
                    msg.setChatDirection(1);
                    msg.setMsgType(10000);
                    long curTime = System.currentTimeMillis();
                    String msgKey = ChatMsgUtils.buildMsgKey("IGG_TEXT",
                            ImCoreProvider.getInstance().getAccountModule().getUserName(), friendName, curTime);
                    msg.setTimeStamp(System.currentTimeMillis() / 1000L);
                    msg.setClientMsgID(msgKey);
                    onMsgFailed(msg, true);
                    break;
                }
                default:
                    ToastUtil.showToast(ErrorHandler.getErrorMessage(errorCode));
                    return;
            }
            String btnText = baseActivity.getString(R.string.me_profile_delete_btn_sendverfiy);
            // Formats the colour as hex ARGB and drops the alpha pair: 0xFF3399CC prints as
            // "FF3399CC" and becomes "3399CC".
            String color = String.format("%X",
                    Integer.valueOf(baseActivity.getResources().getColor(R.color.content_text_clickable_color)))
                    .substring(2);
            String link = String.format("<font color=\"#%s\">" + btnText + "</font>", color);
            String content = baseActivity.getString(R.string.me_profile_delete_tips_needverify) + link;
            // The tip is appended as a local type 10000 row with id -34 and a fresh client key,
            // and the list scrolls to it.
            ChatMsg msg = new ChatMsg();
            msg.setId(-34L);
            msg.setChatFriend(friend.getUserName());
            msg.setContent(content);
            msg.setChatDirection(1);
            msg.setMsgType(10000);
            long curTime = System.currentTimeMillis();
            String msgKey = ChatMsgUtils.buildMsgKey("IGG_TEXT",
                    ImCoreProvider.getInstance().getAccountModule().getUserName(), friendName, curTime);
            msg.setTimeStamp(System.currentTimeMillis() / 1000L);
            msg.setClientMsgID(msgKey);
            onMsgFailed(msg, true);
        }
    }

    /** Shows the privacy talk tips after a delay if they were never shown. */
    private void showPrivacyGuide() {
        // The first-run flag defaults to true and is cleared only when showPrivacy actually
        // displays the popup; group link contacts never get the guide.
        boolean needGuide = ConfigManager.getInstance().getBoolean("chat_privacy_talk_first_star", true);
        if (friend != null && !ContactNameUtil.isGroupLinkContact(friend) && needGuide) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPrivacy();
                }
            }, 1000L);
        }
    }
}
