/*
 * Lets the user pick a recent contact or a search result as the target for a chat message, an
 * image, a video, a text or link share, or an html page, and then forwards it. The static starters
 * pack the source into Intent extras, and onCreate reads them back (or the saved state), builds
 * the share preview dialog and asks the presenter for friends, which arrive in showFriends. A row
 * click is dispatched on msgType to a pick-only result, the html ForwardDialog, the ShareHelper
 * dialog, or a confirm dialog. Its ConfirmForwardListener either forwards local content through
 * ChatModeManager and ChatSender or builds a relay message whose outcome arrives in onDataLoaded.
 * The listeners read and change the activity's fields (msgType, msgContent, targetUserName,
 * chatType, relayMsg), so targetUserName and chatType must be set before the dialog that reads
 * them is confirmed.
 */
package com.syvitia.android.linkmessenger.ui.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter.RecentContactAdapter;
import com.syvitia.android.linkmessenger.adapter.SearchResultAdapter2;
import com.syvitia.android.linkmessenger.global.ErrorHandler;
import com.syvitia.android.linkmessenger.model.SearchBean;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.chat.notification.ChatSender;
import com.syvitia.android.linkmessenger.ui.chat.notification.ChatSenderTask;
import com.syvitia.android.linkmessenger.ui.chat.floating.ChatModeManager;
import com.syvitia.android.linkmessenger.ui.chat.input.ForwardView;
import com.syvitia.android.linkmessenger.ui.chat.input.impl.ForwardPresenter;
import com.syvitia.android.linkmessenger.ui.contacts.view.SearchView;
import com.syvitia.android.linkmessenger.ui.contacts.presenter.SearchPresenter;
import com.syvitia.android.linkmessenger.ui.photo.PhotoSelectManager;
import com.syvitia.android.linkmessenger.ui.widget.ForwardDialog;
import com.syvitia.android.linkmessenger.ui.widget.msg.RecentMsgEmptyLayout;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.android.linkmessenger.utils.ToastUtils;
import com.syvitia.common.FileUtils;
import com.syvitia.common.Logger;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.GroupInfo;
import com.syvitia.im.core.module.chat.ChatUpdateModule;
import com.syvitia.im.core.module.chat.util.ChatFileChecker;
import com.syvitia.im.core.module.chat.util.ChatFileNameBuilder;
import com.syvitia.im.core.module.chat.util.ChatFilePaths;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.im.core.thread.DataBean;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.widget.LoadingView;

import java.io.File;
import java.util.List;

/**
 * Receives the friend list and the relay result from the forward presenter, search results from
 * the search presenter, and the confirmed share from ShareHelper. The nested static listeners hold
 * a reference to this activity and work on its package-private fields directly.
 */
public class ForwardActivity extends BaseActivity implements View.OnClickListener, ShareHelper.ShareListener, ForwardView.ForwardListener, SearchView.Callback {
    /**
     * Package-private so that ConfirmForwardListener can log under the same tag.
     */
    final String  TAG         = ForwardActivity.class.getSimpleName();

    private ListView         recentListView;
    private ListView         searchListView;

    private LoadingView      loadingView;

    private RecentMsgEmptyLayout emptyLayout;

    private EditText         etSearchTxt;
    private TextView         tvCancel;
    private ImageView        ivDel;

    RecentContactAdapter     recentAdapter;
    SearchResultAdapter2     searchAdapter;
    ForwardDialog            forwardDialog;

    /**
     * friendUserName and clientMsgId locate the source message for the lookup in
     * ConfirmForwardListener; sourceUserName, msgId and msgSeq are passed to buildForwardMsg when
     * the message is relayed.
     */
    String                   friendUserName;
    String                   sourceUserName;
    /**
     * Chooses the forward path: below zero skips the source lookup, zero or below forwards local
     * content, and above zero may relay the stored message.
     */
    int                      msgId;
    long                     msgSeq;

    /**
     * Local file path for images and videos, message text for text, and the shared URL for an html
     * share (startForwardHtml stores safeUrl here).
     */
    String                   msgContent;
    /**
     * Thumbnail path for videos, either a local file or an http URL. For images a thumbnail equal
     * to msgContent makes the forward fail.
     */
    private String                   msgSmallPath;
    private int                      playLength;
    private String                   title;
    /**
     * When non-empty it replaces the confirm dialog title, triggers a statistics event on confirm,
     * and is the title given to ForwardDialog for html shares.
     */
    String                   shareTitle;
    String                   htmlUrl;
    private int                      qualityType;
    private boolean                  gotoChat;
    private boolean                  imageGif;

    ShareHelper              shareHelper;
    /**
     * Besides message types it holds -99 from startForwardPickTarget and -98 from
     * startForwardHtml, which the row click listeners test first. onShareConfirmed and its delayed
     * comment send overwrite it.
     */
    int                      msgType;
    /**
     * Set by confirmForward and by the link share branch of the click listeners; onDataLoaded and
     * onShareConfirmed open the chat with it.
     */
    String                   targetUserName;
    /**
     * 1 for a friend and 2 for a group. ConfirmForwardListener only tests for 1, to try a local
     * forward before relaying.
     */
    int                      chatType;
    /**
     * Shared with HtmlShareSender, which installs its own listener on it before sending.
     */
    ChatSender               chatSender;
    private SearchPresenter  contactPresenter;
    private boolean          relaySucceeded = false;

    /**
     * Built by ConfirmForwardListener through the presenter. While relaySucceeded is false it is
     * saved again on a failed relay and in onDestroy.
     */
    ChatMsg                  relayMsg;

    String                   clientMsgId;

    /**
     * Created with the activity, so it posts to the thread that built the activity; it runs the
     * delayed comment send in onShareConfirmed.
     */
    private Handler mHandler = new Handler();

    /**
     * The search presenter is bound as a second presenter. The returned chat presenter is what
     * getPresenter() yields, and onCreate and ConfirmForwardListener cast it to ChatPresenter, so it
     * must stay a ChatPresenter.
     */
    @Override
    protected final Presenter createPresenter() {
        contactPresenter = new SearchPresenter(this);
        bindPresenter(contactPresenter);
        contactPresenter.autoResume = false;

        return new ForwardPresenter(this);
    }

    /**
     * Forwards an existing chat message. The result comes back to the caller under requestCode
     * once this activity finishes.
     */
    public static void startForwardMessage(Activity activity,
                                           int requestCode,
                                           String friendUserName,
                                           String sourUserName,
                                           int msgId,
                                           String clientMsgId,
                                           long msgSeq,
                                           int msgType,
                                           String msgContent,
                                           String msgSmallPath,
                                           int playLength) {

        // Type 86 is sent as type 1 with msgId 0. Traced: msgId 0 passes the msgId >= 0 gate, so
        // the clientMsgId lookup still runs, then msgId <= 0 sends it to forwardLocalContent,
        // whose last branch opens the chat with msgContent as text.
        if (msgType == 86) {
            msgType = 1;
            msgId = 0;
        }
        Intent intent = new Intent(activity, ForwardActivity.class);
        intent.putExtra("extrs_forward_friendusername", friendUserName);
        intent.putExtra("extrs_forward_sourusername", sourUserName);
        intent.putExtra("extrs_forward_msgid", msgId);
        intent.putExtra("extrs_forward_cmsgid", clientMsgId);
        intent.putExtra("extrs_forward_msgseq", msgSeq);
        intent.putExtra("extrs_forward_msgtype", msgType);
        intent.putExtra("extrs_forward_msgcontent", msgContent);
        intent.putExtra("extrs_forward_msgsmall", msgSmallPath);
        intent.putExtra("extrs_forward_playlength", playLength);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * No msgid extra is stored, so onCreate reads msgId as 0 and the clientMsgId as null. The
     * confirm then skips the lookup and goes to the image branch of forwardLocalContent.
     */
    public static void startForwardImage(Activity activity,
                                         int requestCode,
                                         String msgContent,
                                         int qualityType) {
        Intent intent = new Intent(activity, ForwardActivity.class);
        intent.putExtra("extrs_forward_msgtype", 3);
        intent.putExtra("extrs_forward_msgcontent", msgContent);
        intent.putExtra("extrs_forward_image_qualitytype", qualityType);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Adds friendUserName and clientMsgId to the image forward. ConfirmForwardListener then looks up
     * the source message and can refuse the forward before anything is sent.
     */
    public static void startForwardImageToFriend(Activity activity,
                                                 int requestCode,
                                                 String friendUserName,
                                                 String clientMsgId,
                                                 String msgContent,
                                                 int qualityType) {
        Intent intent = new Intent(activity, ForwardActivity.class);
        intent.putExtra("extrs_forward_msgtype", 3);
        intent.putExtra("extrs_forward_msgcontent", msgContent);
        intent.putExtra("extrs_forward_cmsgid", clientMsgId);
        intent.putExtra("extrs_forward_friendusername", friendUserName);
        intent.putExtra("extrs_forward_image_qualitytype", qualityType);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Marks the image as a gif and stores goto_chat false, so forwardLocalContent sends the file
     * straight through ChatSender instead of filling in chat parameters. It is launched with
     * request code 10.
     */
    public static void startForwardGif(Activity activity,
                                       int requestCode,
                                       String msgContent,
                                       boolean isGoToChat,
                                       boolean syncToFav) {
        Intent intent = new Intent(activity, ForwardActivity.class);
        intent.putExtra("extrs_forward_msgtype", 3);
        intent.putExtra("extrs_forward_msgcontent", msgContent);
        intent.putExtra("extrs_forward_image_gif", true);
        intent.putExtra("extrs_forward_goto_chat", false);
        activity.startActivityForResult(intent, 10);
    }

    /**
     * Pick-only mode: a row click returns result_username and result_displayname to the caller
     * instead of forwarding anything.
     */
    public static void startForwardPickTarget(Activity activity, String strTitle, int requestCode) {
        Intent intent = new Intent(activity, ForwardActivity.class);
        intent.putExtra("extrs_forward_msgtype", -99);
        intent.putExtra("extrs_forward_title", strTitle);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Text share. msgid -1 fails the msgId >= 0 check in ConfirmForwardListener, so no source lookup
     * happens, and the text goes through forwardLocalContent. shareTitle replaces the default
     * title of the confirm dialog.
     */
    public static void startForwardShareText(Activity activity, String title, String shareTitle, int reqCode, String msgContent, int type) {
        Intent intent = new Intent(activity, ForwardActivity.class);
        intent.putExtra("extrs_forward_title", title);
        intent.putExtra("extrs_forward_title_share", shareTitle);

        intent.putExtra("extrs_forward_friendusername", "");
        intent.putExtra("extrs_forward_sourusername", "");
        intent.putExtra("extrs_forward_cmsgid", "");
        intent.putExtra("extrs_forward_msgsmall", "");
        intent.putExtra("extrs_forward_playlength", "");
        intent.putExtra("extrs_forward_msgid", -1);
        intent.putExtra("extrs_forward_msgseq", 0);

        intent.putExtra("extrs_forward_msgtype", 1);
        intent.putExtra("extrs_forward_msgcontent", msgContent);

        activity.startActivityForResult(intent, reqCode);
    }

    /**
     * Started without a result. A row click opens ForwardDialog with htmlUrl, the safe URL and the
     * title, and HtmlShareSender sends the share.
     */
    public static void startForwardHtml(Activity activity, String htmlUrl, String safeUrl, String title) {
        Intent intent = new Intent(activity, ForwardActivity.class);
        intent.putExtra("extrs_forward_msgtype", -98);
        intent.putExtra("extrs_forward_html_url", htmlUrl);
        intent.putExtra("extrs_forward_msgcontent", safeUrl);
        intent.putExtra("extrs_forward_title_share", title);
        activity.startActivity(intent);
    }

    /**
     * Stores the target before the dialog opens, so onDataLoaded and onShareConfirmed can read it
     * later. The OK button runs ConfirmForwardListener for userName, and the cancel button has no
     * listener, so it only closes the dialog.
     */
    static void confirmForward(ForwardActivity activity, String userName, String displayName) {
        activity.targetUserName = userName;
        String msg = activity.getString(R.string.chat_forword_title_to, ContactNameUtil.stripBrackets(displayName));
        String shareTitleString = activity.getString(R.string.message_chat_btn_forward);
        Dialog dialog = DialogUtils.showTitledDialog(activity, msg, !TextUtils.isEmpty(activity.shareTitle) ? activity.shareTitle : shareTitleString,
                R.string.btn_ok, R.string.btn_cancel, new ConfirmForwardListener(activity, userName), null);
        dialog.show();
        // Back and outside touches cannot dismiss the dialog; it closes only through its buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        // A transparent background and a width of MATCH_PARENT (-1) by WRAP_CONTENT (-2) let the
        // dialog layout draw its own frame across the screen width.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setLayout(-1, -2);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forward);

        chatSender = new ChatSender();
        this.shareHelper = new ShareHelper(this, getIntent());
        // build the share preview dialog for either a link or an image share
        ShareHelper helper = this.shareHelper;
        // Share type 1 gets the link layout and link listeners; any other type gets the image
        // layout and image listeners.
        if (helper.shareType == 1) {
            View view = helper.activity.getLayoutInflater().inflate(R.layout.view_url_share_ui, null);
            helper.dialog = DialogUtils.showSendViewDialog(helper.activity, 0, view, R.string.btn_send, R.string.btn_cancel,
                    new ShareHelper.LinkShareSendListener(helper), new ShareHelper.LinkShareCancelListener(helper));
            helper.dialog.setCanceledOnTouchOutside(false);
        } else {
            View view = helper.activity.getLayoutInflater().inflate(R.layout.view_image_share_ui, null);
            helper.dialog = DialogUtils.showSendViewDialog(helper.activity, 0, view, R.string.btn_send, R.string.btn_cancel,
                    new ShareHelper.ImageShareSendListener(helper), new ShareHelper.ImageShareCancelListener(helper));
            helper.dialog.setCanceledOnTouchOutside(false);
        }
        this.shareHelper.listener = this;

        // On recreation the saved bundle replaces the launch extras; both use the same keys that
        // onSaveInstanceState writes.
        Bundle bundle = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        friendUserName = bundle.getString("extrs_forward_friendusername");
        sourceUserName = bundle.getString("extrs_forward_sourusername");
        msgId = bundle.getInt("extrs_forward_msgid");
        clientMsgId = bundle.getString("extrs_forward_cmsgid");
        msgSeq = bundle.getLong("extrs_forward_msgseq");
        msgType = bundle.getInt("extrs_forward_msgtype");
        msgContent = bundle.getString("extrs_forward_msgcontent");
        msgSmallPath = bundle.getString("extrs_forward_msgsmall");
        playLength = bundle.getInt("extrs_forward_playlength");
        title = bundle.getString("extrs_forward_title");
        shareTitle = bundle.getString("extrs_forward_title_share");
        htmlUrl = bundle.getString("extrs_forward_html_url");
        qualityType = bundle.getInt("extrs_forward_image_qualitytype");
        gotoChat = bundle.getBoolean("extrs_forward_goto_chat");
        imageGif = bundle.getBoolean("extrs_forward_image_gif");

        // A link share always uses the link title, even when a title was restored from the saved
        // state.
        if(ShareHelper.isLinkShare(getIntent())){
            title = getString(R.string.coments_friend_choose_link_txt);
        }

        recentListView = (ListView)findViewById(R.id.recent_listview);
        searchListView = (ListView)findViewById(R.id.search_listview);
        loadingView = (LoadingView)findViewById(R.id.loading_view);

        emptyLayout = (RecentMsgEmptyLayout)findViewById(R.id.empty_layout);
        etSearchTxt = (EditText)findViewById(R.id.et_search_txt);
        tvCancel = (TextView)findViewById(R.id.tv_cancel);
        ivDel = (ImageView)findViewById(R.id.iv_delete);

        forwardDialog = new ForwardDialog(this);

        etSearchTxt.setHint(R.string.contact_search_txt_keyword);
        etSearchTxt.addTextChangedListener(searchWatcher);

        // Only logs the first touch for statistics and does not consume the event.
        etSearchTxt.setOnTouchListener(new SearchTouchListener(this));
        tvCancel.setOnClickListener(this);
        ivDel.setOnClickListener(this);

        initSearchView();

        // An empty or missing title falls back to the default forward title.
        if(TextUtils.isEmpty(title)) {
            setTitle(R.string.chat_btn_transfer_send);
        } else{
            setTitle(title);
        }

        // The empty view here only shows its message, without its operator buttons.
        emptyLayout.operatorLayout.setVisibility(View.GONE);
        recentAdapter = new RecentContactAdapter(this);
        searchAdapter = new SearchResultAdapter2(this);

        recentListView.setAdapter(recentAdapter);
        searchListView.setAdapter(searchAdapter);

        // ForwardDialog reports html shares to HtmlShareSender, which sends them and finishes the
        // activity.
        forwardDialog.listener = new HtmlShareSender(this);

        recentListView.setOnItemClickListener(new RecentContactClickListener(this));

        searchListView.setOnItemClickListener(new SearchResultClickListener(this));

        // The loading view stays visible until showFriends receives the friend list.
        loadingView.setVisibility(View.VISIBLE);
        ((ForwardView)getPresenter()).loadFriends();
    }

    /**
     * Dispatches on msgType: images (3, 4), videos (5, 2), and every other type. Each successful
     * branch calls prepareForward, sets RESULT_OK and finishes; a failed check only shows a toast
     * and leaves the activity open.
     */
    final void forwardLocalContent(final String userName) {

        Logger.debug(TAG, "forwardLocalContent-msgContent:" + msgContent + ",msgSmallPath:" + msgSmallPath);
        if (msgType == 3 || msgType == 4) {
            // An empty path or one ending in "_s" is rejected; for example "a.jpg_s" fails here,
            // while "a.jpg" goes on to the file check.
            if (TextUtils.isEmpty(msgContent) || !msgContent.endsWith("_s")) {
                if (!TextUtils.isEmpty(msgContent) && new File(msgContent).exists()) {
                    // A thumbnail path equal to the content path is refused even though the file
                    // exists.
                    if (!TextUtils.isEmpty(msgSmallPath) && !TextUtils.isEmpty(msgContent) && msgSmallPath.equals(msgContent)) {
                        ToastUtils.showToast(R.string.chat_forward_image_failure);
                    } else {
                        prepareForward();

                        // With gotoChat the image only becomes parameters of the current chat
                        // mode, and only when userName is non-empty. Without it the image file is
                        // sent right away.
                        if(gotoChat){
                            ChatModeManager chatModeManager = ChatModeManager.getInstance();
                            if (!TextUtils.isEmpty(userName)) {
                                chatModeManager.getMode(this).setChatParams(this, userName, msgType, msgContent, playLength, false, "", imageGif, 0);
                            }
                        } else {
                            // Called right after sendImageFile returns, not by the sender, so the
                            // success toast appears as soon as the send has been queued.
                            ChatSender.ChatSenderListener listener = new ChatSender.ChatSenderListener() {
                                @Override
                                public final void onComplete() {
                                    if(!gotoChat) {
                                        ToastUtils.showToast(R.string.announcement_succeed_txt);
                                    }
                                }
                            };

                            CoreManager2.getInstance().ensureReady();
                            // 1 for a single user and 2 for a group, as decided by isGroupId.
                            int type = !ChatUpdateModule.isGroupId(userName) ? 1 : 2;
                            chatSender.getSender(userName).sendImageFile(msgContent, type, imageGif, false);
                            listener.onComplete();
                        }
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    ToastUtils.showToast(R.string.chat_forward_image_failure);
                }
            } else {
                ToastUtils.showToast(R.string.chat_forward_image_failure);
            }
        } else if (msgType == 5 || msgType == 2) {
            // Requires both paths, distinct from each other, an existing video file, and a
            // thumbnail that is either an http URL or an existing file.
            if (!TextUtils.isEmpty(msgContent) && !TextUtils.isEmpty(msgSmallPath)
                    && !msgContent.equals(msgSmallPath) && new File(msgContent).exists() && (msgSmallPath.startsWith("http://") || new File(msgSmallPath).exists())) {
                // The new local id combines a prefix, the own user name, the target and the
                // current time in seconds. The video and its thumbnail are copied to paths derived
                // from it, and the chat is opened with this id as content.
                String localId = ChatFileNameBuilder.build("IGG_VIDEO", CoreManager2.getInstance().getAccountInfo().getUserName(), userName,
                        System.currentTimeMillis() / 1000L);
                boolean isOK1 = FileUtils.copyFile(msgContent, ChatFilePaths.getVideoPath(localId));
                boolean isOK2;
                // A remote thumbnail is not copied: msgSmallPath is pointed at the local thumbnail
                // path for the new id and counts as copied.
                if (msgSmallPath.startsWith("http://")) {
                    msgSmallPath = ChatFilePaths.getSmallVideoPath(localId);
                    isOK2 = true;
                } else {
                    isOK2 = FileUtils.copyFile(msgSmallPath, ChatFilePaths.getSmallVideoPath(localId));
                }
                // Both copies must succeed; if either one fails, the activity stays open with a
                // failure toast.
                if (isOK1 && isOK2) {
                    prepareForward();
                    ChatModeManager.getInstance().openChat(this, userName, msgType, localId, playLength);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtils.showToast(R.string.chat_forward_video_failure);
                }
            } else {
                ToastUtils.showToast(R.string.chat_forward_video_failure);
            }
        } else {
            // Text and any other type are handed to the chat as they are; for example type 1 opens
            // the target chat with msgContent as the message.
            prepareForward();
            ChatModeManager.getInstance().openChat(this, userName, msgType, msgContent, playLength);
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Makes sure the core is ready and leaves the current chat mode before a new chat is opened or
     * the activity finishes.
     */
    private void prepareForward() {
        CoreManager2.getInstance().ensureReady();
        ChatUpdateModule.isGroupId(friendUserName);
        ChatModeManager.getInstance().exitChat(this, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (relayMsg != null && !relaySucceeded) {
            CoreManager2.getInstance().getChatModule().getChatDao().saveMsg(relayMsg, false, true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                etSearchTxt.setText("");
                break;
            case R.id.iv_delete:
                etSearchTxt.setText("");
                break;
        }
    }


    /**
     * Switches between the recent list and the search list as the search box changes; empty text
     * never starts a search.
     */
    private TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable buffer) {
            if (TextUtils.isEmpty(buffer)) {
                searchListView.setVisibility(View.GONE);
                tvCancel.setVisibility(View.GONE);
                ivDel.setVisibility(View.GONE);

                // With no recent contacts, the empty view returns when the search is cleared.
                if (recentAdapter.getCount() == 0){
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            } else {
                searchListView.setVisibility(View.VISIBLE);
                tvCancel.setVisibility(View.VISIBLE);
                ivDel.setVisibility(View.VISIBLE);
                // The keyword is set on the adapter before the search starts; the results come
                // back through onSearchResults.
                searchAdapter.keyword = buffer.toString();
                contactPresenter.search(buffer.toString());
            }
        }
    };


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("extrs_forward_friendusername", friendUserName);
        outState.putString("extrs_forward_sourusername", sourceUserName);
        outState.putInt("extrs_forward_msgid", msgId);
        outState.putString("extrs_forward_cmsgid", clientMsgId);
        outState.putLong("extrs_forward_msgseq", msgSeq);
        outState.putInt("extrs_forward_msgtype", msgType);
        outState.putString("extrs_forward_msgcontent", msgContent);
        outState.putString("extrs_forward_msgsmall", msgSmallPath);
        outState.putInt("extrs_forward_playlength", playLength);
        outState.putString("extrs_forward_title", title);
        outState.putString("extrs_forward_title_share", shareTitle);
        outState.putString("extrs_forward_html_url", htmlUrl);
        outState.putInt("extrs_forward_image_qualitytype", qualityType);
        outState.putBoolean("extrs_forward_goto_chat", gotoChat);
        outState.putBoolean("extrs_forward_image_gif", imageGif);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first back press while ForwardDialog is showing closes the dialog and does not reach
        // the superclass handler.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if( forwardDialog != null && forwardDialog.dialog.isShowing()){
                forwardDialog.close();
                return false;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void showFriends(List<Friend> members) {
        loadingView.setVisibility(View.GONE);
        if(members.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        }else{
            emptyLayout.setVisibility(View.GONE);
            recentAdapter.setData(members);
        }
    }

    /**
     * Result of the relay started in ConfirmForwardListener. On success relaySucceeded is set so
     * onDestroy leaves the message alone, and the target chat opens. On failure the relay message
     * is updated. -66 falls back to forwardLocalContent and still reaches ErrorHandler. -88 shows
     * a dialog that closes with RESULT_OK.
     */
    @Override
    public final void onDataLoaded(DataBean dataBean, String modelName) {
        Logger.debug(TAG, "onRelayMsg_isSuccess:" + dataBean.isSuccess());
        if (dataBean.isSuccess()) {
            relaySucceeded = true;
            // Hides the progress that ConfirmForwardListener showed while it waited for the relay.
            showProgress(null, false);

            prepareForward();
            // Opens the target chat without any content, because the relayed message is already
            // stored.
            ChatModeManager.getInstance().openChat(this, targetUserName);
            setResult(RESULT_OK);
            finish();
        } else {
            showProgress(null, false);
            if (relayMsg != null) {
                CoreManager2.getInstance().getChatModule().getChatDao().saveMsg(relayMsg, false, true);
            }

            if (dataBean.retCode == -66) {
                forwardLocalContent(targetUserName);
            }

            if (dataBean.retCode == -88) {
                DialogUtils.showOkDialog(this, getString(R.string.chat_retract_extreme_txt_fail), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_OK);
                        finish();
                    }
                }).show();
            } else {
                // Every code other than -88 goes to ErrorHandler, including -66 after its local
                // fallback.
                ErrorHandler.handleError(dataBean.retCode);
            }
        }
    }

    @Override
    public final void onSearchResults(List<SearchBean> beans) {
        searchAdapter.setData(beans);
        emptyLayout.setVisibility(View.GONE);
    }

    @Override
    public final void onLoadFailed() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }
    @Override
    public final void onShareConfirmed(DialogInterface dialog, int type, String comment, List<String> uiImageUrls) {
        String imageUrl = "";
        if(type == 1) {
            msgType = 1;
            msgContent = shareHelper.msgContent;
            imageUrl = shareHelper.imageUrl;
        } else {
            msgType = 3;
        }

        // The photo selection is replaced only when the dialog reports images; with null or an
        // empty list the earlier selection stays.
        if(uiImageUrls != null && uiImageUrls.size() > 0 ) {
            PhotoSelectManager.getInstance().clear();
            for (int i = 0; i < uiImageUrls.size(); i++) {
                PhotoSelectManager.getInstance().add(uiImageUrls.get(i), null);
            }
        }

        // The comment is copied into a final local so that the delayed runnable can use it.
        final String comments = comment;
        ChatModeManager.getInstance().openChat(this, targetUserName, msgType, msgContent, playLength, true, imageUrl, false, 0);

        // A comment of only spaces counts as empty, and the activity finishes at once.
        if(comments.trim().length() > 0) {
            // send the typed comment as a separate text message afterwards
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The fields are overwritten so that forwardLocalContent takes its last
                    // branch: it opens the chat with the comment text, sets RESULT_OK and
                    // finishes. The 500 ms delay follows the openChat call above.
                    msgContent = comments;
                    msgType = 1;
                    forwardLocalContent(targetUserName);
                }
            }, 500);
        } else {
            finish();
        }
    }

    /**
     * Logs the statistics event once per listener, and so once per activity instance. Returning
     * false lets the EditText still handle the touch, such as focus and cursor placement.
     */
    static final class SearchTouchListener implements View.OnTouchListener {
        final ForwardActivity activity;
        private boolean touched;

        SearchTouchListener(ForwardActivity activity) {
            this.activity = activity;
            touched = false;
        }

        @Override
        public final boolean onTouch(View view, MotionEvent event) {
            if (!touched) {
                StatisticsAgent.getInstance().onEvent("01000041");
                touched = true;
            }
            return false;
        }
    }

    /**
     * Sends an html share picked in ForwardDialog: first the share content as a text message, then
     * the optional comment.
     */
    static final class HtmlShareSender implements ForwardDialog.ForwardDialogListener {
        final ForwardActivity activity;

        HtmlShareSender(ForwardActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onForward(String userName, String shareContent, String comment) {
            ChatSender sender = activity.chatSender;
            ChatSender.ChatSenderListener listener = new ShareSentListener(this);
            // The listener is installed on the shared sender before any send starts; the delayed
            // ChatSenderTask gets the same listener.
            sender.listener = listener;
            CoreManager2.getInstance().ensureReady();
            // 2 for a group id, 1 otherwise.
            int chatType = ChatUpdateModule.isGroupId(userName) ? 2 : 1;
            sender.getSender(userName).sendTextMsg(null, chatType, shareContent, true, "");
            if (!TextUtils.isEmpty(comment)) {
                // A comment is sent 50 ms after the share content, through ChatSenderTask; without
                // one, the completion runs right away.
                sender.mHandler.postDelayed(new ChatSenderTask(sender, userName, comment, listener), 50L);
            } else {
                listener.onComplete();
            }
        }

        static final class ShareSentListener implements ChatSender.ChatSenderListener {
            final HtmlShareSender parent;

            ShareSentListener(HtmlShareSender parent) {
                this.parent = parent;
            }

            @Override
            public final void onComplete() {
                ToastUtils.showToast(R.string.announcement_succeed_txt);
                parent.activity.finish();
            }
        }
    }

    /**
     * Handles a click on a recent contact. Pick-only (-99) and html (-98) are checked before link
     * share, and anything else goes to confirmForward. chatType is set first because ConfirmForwardListener
     * reads it to decide on a local forward.
     */
    static final class RecentContactClickListener implements AdapterView.OnItemClickListener {
        final ForwardActivity activity;

        RecentContactClickListener(ForwardActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Friend item = activity.recentAdapter.getItem(position);
            // Pick-only mode returns the contact's user name and display name, then finishes.
            if (activity.msgType == -99) {
                Intent intent = new Intent();
                intent.putExtra("result_username", item.getUserName());
                intent.putExtra("result_displayname", ContactNameUtil.getFriendDisplayName(item));
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } else if (activity.msgType == -98) {
                activity.forwardDialog.showForward(item.getUserName(), activity.htmlUrl, activity.msgContent,
                        activity.shareTitle);
            } else if (ShareHelper.isLinkShare(activity.getIntent())) {
                // The link share dialog reads chatType and targetUserName, so both are set before
                // the helper reloads the intent and shows its dialog; the confirmation arrives in
                // onShareConfirmed.
                CoreManager2.getInstance().ensureReady();
                if (ChatUpdateModule.isGroupId(item.getUserName())) {
                    activity.chatType = 2;
                } else {
                    activity.chatType = 1;
                }
                activity.targetUserName = item.getUserName();
                activity.shareHelper.handleIntent(activity.getIntent());
                activity.shareHelper.loadContent();
                activity.shareHelper.showDialog();
            } else {
                CoreManager2.getInstance().ensureReady();
                if (ChatUpdateModule.isGroupId(item.getUserName())) {
                    activity.chatType = 2;
                } else {
                    activity.chatType = 1;
                }
                ForwardActivity.confirmForward(activity, item.getUserName(), ContactNameUtil.getFriendDisplayName(item));
            }
        }
    }

    /**
     * Same dispatch as RecentContactClickListener, for search rows that hold a friend or a group; the friend is
     * checked first. In pick mode a row with neither still returns RESULT_OK, without extras. chatType
     * comes from the row kind, not from isGroupId.
     */
    static final class SearchResultClickListener implements AdapterView.OnItemClickListener {
        final ForwardActivity activity;

        SearchResultClickListener(ForwardActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A row has either a friend or a groupInfo; the friend is checked first in every
            // branch.
            SearchBean bean = activity.searchAdapter.getItemAt(position);
            Friend friend = bean.friend;
            GroupInfo groupInfo = bean.groupInfo;
            if (activity.msgType == -99) {
                Intent intent = new Intent();
                if (friend != null) {
                    intent.putExtra("result_username", friend.getUserName());
                    intent.putExtra("result_displayname", ContactNameUtil.getFriendDisplayName(friend));
                } else if (groupInfo != null) {
                    intent.putExtra("result_username", groupInfo.getGroupUserName());
                    intent.putExtra("result_displayname", groupInfo.getGroupNickName());
                }
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } else if (activity.msgType == -98) {
                if (friend != null) {
                    activity.forwardDialog.showForward(friend.getUserName(), activity.htmlUrl, activity.msgContent,
                            activity.shareTitle);
                } else if (groupInfo != null) {
                    activity.forwardDialog.showForward(groupInfo.getGroupUserName(), activity.htmlUrl,
                            activity.msgContent, activity.shareTitle);
                }
            } else if (ShareHelper.isLinkShare(activity.getIntent())) {
                // With neither set, chatType and targetUserName keep their earlier values, but the
                // share dialog still opens.
                if (friend != null) {
                    activity.chatType = 1;
                    activity.targetUserName = friend.getUserName();
                } else if (groupInfo != null) {
                    activity.chatType = 2;
                    activity.targetUserName = groupInfo.getGroupUserName();
                }
                activity.shareHelper.handleIntent(activity.getIntent());
                activity.shareHelper.loadContent();
                activity.shareHelper.showDialog();
            } else if (friend != null) {
                activity.chatType = 1;
                ForwardActivity.confirmForward(activity, friend.getUserName(), ContactNameUtil.getFriendDisplayName(friend));
            } else if (groupInfo != null) {
                activity.chatType = 2;
                ForwardActivity.confirmForward(activity, groupInfo.getGroupUserName(), groupInfo.getGroupNickName());
            }
        }
    }

    /**
     * Runs when the confirm dialog is accepted. It checks the login, may check that the source
     * message still exists, and then forwards local content or relays the stored message.
     */
    static final class ConfirmForwardListener implements DialogInterface.OnClickListener {
        final ForwardActivity activity;
        final String username;

        ConfirmForwardListener(ForwardActivity activity, String username) {
            this.activity = activity;
            this.username = username;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // The event is only logged when shareTitle is set, as with startForwardShareText and
            // html shares.
            if (!TextUtils.isEmpty(this.activity.shareTitle)) {
                StatisticsAgent.getInstance().onEvent("02044000");
            }
            // Without a login only a toast appears; the confirm dialog is already dismissed and
            // the activity stays open.
            if (!CoreManager2.getInstance().getLoginModule().isLogined()) {
                ToastUtils.showToast(R.string.notice_tip_txt_network);
            } else {
                // The source check runs for any msgId of zero or above; the text share's -1 skips
                // it.
                if (this.activity.msgId >= 0) {
                    int proceed;
                    // Without a client id there is nothing to look up, so the forward proceeds.
                    if (TextUtils.isEmpty(activity.clientMsgId)) {
                        proceed = 1;
                    } else {
                        ChatMsg msg = CoreManager2.getInstance().getChatModule().getChatDao().getMsgByClientId(activity.friendUserName,
                                activity.clientMsgId);
                        // The forward proceeds only if the message still exists with a type other
                        // than 10000. Otherwise a dialog explains why: the destroy text when the
                        // message is gone or secret, the retract text otherwise. Closing it
                        // finishes with RESULT_OK.
                        if (msg != null && msg.getMsgType().intValue() != 10000) {
                            proceed = 1;
                        } else {
                            DialogUtils.showOkDialog(activity,
                                    activity.getString(msg == null || msg.getSecret().booleanValue()
                                    ? R.string.chat_destroy_extreme_txt_fail : R.string.chat_retract_extreme_txt_fail),
                                    new CloseOnFailureListener(activity)).show();
                            proceed = 0;
                        }
                    }
                    if (proceed == 0) {
                        return;
                    }
                }
                // msgId zero or below forwards the content held in the fields, for example an
                // image (msgId 0) or shared text (msgId -1).
                if (this.activity.msgId <= 0) {
                    this.activity.forwardLocalContent(username);
                } else {
                    // For a friend target, a cached friend that passes isValidFriend gets the
                    // content forwarded locally instead of relayed.
                    if (this.activity.chatType == 1) {
                        Friend friend = CoreManager2.getInstance().getContactModule().getCachedFriend(username);
                        if (friend != null && ChatFileChecker.isValidFriend(friend)) {
                            this.activity.forwardLocalContent(username);
                            return;
                        }
                    }
                    Logger.debug(this.activity.TAG,
                            "relayMsg-username:" + username + ",sourUserName:" + this.activity.sourceUserName + ",msgId:"
                            + this.activity.msgId + ",msgSeq:" + this.activity.msgSeq);
                    // The presenter builds the relay message; when the relay has been started, its
                    // outcome arrives in onDataLoaded.
                    this.activity.relayMsg = ((ForwardView) this.activity.getPresenter()).buildForwardMsg(username,
                            this.activity.sourceUserName, this.activity.msgId, this.activity.msgSeq);
                    if (this.activity.relayMsg != null) {
                        // Any status other than 13 means the relay is pending: the progress is
                        // shown and the flow waits for onDataLoaded. Status 13 saves the message
                        // and falls through to the failure toast, as does a null message.
                        if (this.activity.relayMsg.getStatus().intValue() != 13) {
                            this.activity.showProgress(this.activity.getString(R.string.msg_waiting), true);
                            return;
                        }
                        CoreManager2.getInstance().getChatModule().getChatDao().saveMsg(this.activity.relayMsg, false, true);
                    }
                    ToastUtils.showToast(R.string.chat_forward_msg_failure);
                }
            }
        }
    }

    /**
     * Closing the failure dialog returns RESULT_OK and finishes, so the caller ends the forward
     * without sending anything.
     */
    static final class CloseOnFailureListener implements DialogInterface.OnClickListener {
        final ForwardActivity activity;

        CloseOnFailureListener(ForwardActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }
}
