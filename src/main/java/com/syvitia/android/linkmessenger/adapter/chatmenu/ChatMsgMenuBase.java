/*
 * Builds and shows a pop-up action menu for one chat message and carries out the chosen action.
 * Subclasses build a bit mask from the MENU_ constants and pass it to showMenu or
 * showMenuWithView. Those methods turn the set bits into dialog rows in the fixed order of
 * menuItems and keep each row's flag beside it. When a row is tapped, copy and forward are done
 * here. Resend, revoke, tag, translate, show-original, delete and save-image go to the
 * ChatMsgMenuListener given to the constructor. Most actions must first pass checkCanOperate,
 * which can refuse the action and show an OK dialog instead.
 */
package com.syvitia.android.linkmessenger.adapter.chatmenu;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.chat.ForwardActivity;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.android.linkmessenger.utils.IntentHelper;
import com.syvitia.android.linkmessenger.utils.ToastUtil;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.module.chat.ChatGroupUtils;
import com.syvitia.im.core.module.chat.helper.ChatMsgUtils;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.utils.FileUtils;
import com.syvitia.widget.dialog.ArrayDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天消息工具
 */
public abstract class ChatMsgMenuBase {

    /**
     * Each flag is a distinct power of two, so any set of them can be OR-ed into one int and
     * tested with &. A new entry must take an unused bit; the next free one is 0x400.
     */
    protected static final int MENU_COPY = 0x1, MENU_RESEND = 0x2, MENU_FORWARD = 0x4,
            MENU_TAG = 0x8, MENU_DELETE = 0x10, MENU_SCAN_QR = 0x20,
            MENU_TRANSLATION = 0x40, MENU_TRANSLATION_ORIGINAL = 0x80, MENU_MAGREVOKE = 0x100,
            MENU_SAVE_QR_CODE = 0x200;

    /**
     * Pairs of {flag, string resource}. The order of rows here is the order they appear in the
     * dialog, whatever order the bits were set in, so delete always comes last and revoke sits
     * right after forward.
     */
    private static final int[][] menuItems = {
            {MENU_COPY, R.string.message_chat_btn_copy},
            {MENU_RESEND, R.string.message_chat_btn_resend},
            {MENU_FORWARD, R.string.message_chat_btn_forward},
            {MENU_MAGREVOKE, R.string.message_chat_btn_magrevoke},
            {MENU_TAG, R.string.message_chat_btn_tag},
            {MENU_SCAN_QR, R.string.message_chat_btn_scan_qr},
            {MENU_TRANSLATION, R.string.message_chat_btn_translate},
            {MENU_TRANSLATION_ORIGINAL, R.string.message_chat_btn_original},
            {MENU_SAVE_QR_CODE, R.string.more_txt_saveQRcode},
            {MENU_DELETE, R.string.message_chat_btn_delete}
    };

    protected Activity activity;
    protected ChatMsgMenuListener listener;
    /**
     * Read by getMenuFlag: when it already holds MENU_MAGREVOKE, getMenuFlag stops offering
     * revoke. It starts at 0 and nothing in this class changes it.
     */
    public int        menuFlags = 0;
    /**
     * Fetched once in the constructor and used by isSentByOther to compare group member names, so
     * it reflects the account current when this menu object was made.
     */
    private AccountInfo accountInfo;

    /**
     * Receives the actions this class does not perform itself; the menu ignores the boolean
     * returned by onDelete.
     */
    public interface ChatMsgMenuListener {

        /**
         * 保存图片
         */
        void onSaveImage(Context context, ChatMsg msg, View srcView);

        /**
         * 标签
         */
        void onTag(ChatMsg msg);

        /**
         * 翻译
         */
        void onTranslate(ChatMsg msg);

        /**
         * 显示原文
         */
        void onShowOriginal(ChatMsg msg);

        /**
         * 删除
         */
        boolean onDelete(ChatMsg msg);

        /**
         * 撤回
         */
        void onRevoke(ChatMsg msg);

        /**
         * 重新发送
         */
        void onResend(ChatMsg msg);
    }

    public ChatMsgMenuBase(Activity activity, ChatMsgMenuListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.accountInfo = ImCoreProvider.getInstance().getAccountModule().getAccountInfo();
    }

    /**
     * 显示菜单
     * @param context   上下文
     * @param msg       消息
     * @param menuFlag  菜单
     */
    protected final void showMenu(Context context, final ChatMsg msg, int menuFlag) {
        showMenuWithView(context, msg, menuFlag, null);
    }

    /**
     * 显示菜单
     * @param context   上下文
     * @param msg       消息
     * @param menuFlag  菜单
     * @param srcView   用于截图的源 UI
     */
    protected final void showMenuWithView(Context context, final ChatMsg msg, int menuFlag, final View srcView) {
        // Records a statistics event each time a menu is shown, before any row is chosen.
        StatisticsAgent.getInstance().onEvent("01000029");
        int count = 0;
        int i = 0;
        // Sized for the case where every flag is set. Only the first count slots get filled and
        // the rest stay 0, so subMenuIds[k] lines up with the k-th string in subMenuList.
        final int[] subMenuIds = new int[menuItems.length];
        List<String> subMenuList = new ArrayList<String>();
        for (; i < menuItems.length; i++) {
            int[] itemBinding = menuItems[i];
            int menuId = itemBinding[0];
            // Example: menuFlag 0x11 (MENU_COPY | MENU_DELETE) adds the copy text and then the
            // delete text, and leaves subMenuIds starting {0x1, 0x10, 0, ...}.
            if ((menuFlag & menuId) != 0) {
                subMenuList.add(context.getString(itemBinding[1]));
                subMenuIds[count++] = menuId;
            }
        }
        String[] subMenuItems = subMenuList.toArray(new String[subMenuList.size()]);
        DialogUtils.showListDialog(
                context,
                null,
                new ArrayDialog(context, subMenuItems, subMenuIds),
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                        // The switch below treats the row id as one of the menu flags. An id of 0
                        // matches no flag, so it is dropped here, along with a missing message or
                        // listener.
                        if (msg == null || (int) id == 0 || listener == null) {
                            return;
                        }

                        switch ((int) id) {
                            case MENU_COPY:
                                if(checkCanOperate(msg)) {
                                    // Copies the raw message content, whatever the message type.
                                    IntentHelper.copyToClipboard(activity, msg.getContent());
                                }
                                break;
                            // Resend and revoke skip checkCanOperate and go straight to the
                            // listener.
                            case MENU_RESEND:
                                listener.onResend(msg);
                                break;
                            case MENU_FORWARD:
                                if(checkCanOperate(msg)) {
                                    // Messages of type 10000 are never forwarded. When
                                    // checkCanOperate lets such a message through, the statistics
                                    // event below is still logged.
                                    if (msg.getMsgType() != 10000) {
                                        String toUserName;
                                        long sourceSeq = 0;
                                        ChatMsg sourceMsg = msg;
                                        int sourceServerMsgID = 0;
                                        // Picks the source the forward points back to. For a
                                        // message ChatMsgUtils.isOutgoing reports as outgoing,
                                        // that is its own server id, chat and seq; otherwise it is
                                        // the source fields the message carries. In both cases, a
                                        // stored copy of the message that has a file path replaces
                                        // msg as the source, so the forward can use the local
                                        // file.
                                        if (ChatMsgUtils.isOutgoing(msg)) {
                                            sourceServerMsgID = msg.getServerMsgID();
                                            toUserName = msg.getChatFriend();
                                            sourceSeq = msg.getSeq();
                                            ChatMsg tempMsg = ImCoreProvider.getInstance().getChatMsgManager().getLastMsgByServerId(msg.getChatFriend(), sourceServerMsgID);
                                            if (tempMsg != null && !TextUtils.isEmpty(tempMsg.getFilePath())) {
                                                sourceMsg = tempMsg;
                                            }
                                        } else {
                                            sourceServerMsgID = msg.getSourceServerMsgID();
                                            toUserName = msg.getSourceUserName();
                                            sourceSeq = msg.getSourceSeq();
                                            ChatMsg tempMsg = ImCoreProvider.getInstance().getChatMsgManager().getMsgByClientId(msg.getChatFriend(), msg.getClientMsgID());
                                            if (tempMsg != null && !TextUtils.isEmpty(tempMsg.getFilePath())) {
                                                sourceMsg = tempMsg;
                                            }
                                        }
                                        // If no stored message matches the chosen chat and server
                                        // id, the forward falls back to the source message's own
                                        // chat and sets the server id to 0. The file checks below
                                        // then depend on the local file alone.
                                        if (ImCoreProvider.getInstance().getChatMsgManager().getLastMsgByServerId(toUserName, sourceServerMsgID) == null) {
                                            toUserName = sourceMsg.getChatFriend();
                                            sourceServerMsgID = 0;
                                        }

                                        // Types 5 and 2 also pass the message length. With no
                                        // server id and no existing local file there is nothing to
                                        // forward, so the chat_forward_video_failure toast is
                                        // shown instead.
                                        if (sourceMsg.getMsgType() == 5 || sourceMsg.getMsgType() == 2) {
                                            // 源消息已被删除
                                            if (sourceServerMsgID <= 0
                                                    && (TextUtils.isEmpty(sourceMsg.getFilePath()) || !FileUtils.fileExists(sourceMsg.getFilePath()))) {
                                                ToastUtil.showToastRes(R.string.chat_forward_video_failure);
                                            } else {
                                                ForwardActivity.startForwardMessage(activity,
                                                        -1, sourceMsg.getChatFriend(), toUserName, sourceServerMsgID,
                                                        sourceMsg.getClientMsgID(), sourceSeq, sourceMsg.getMsgType(), sourceMsg.getFilePath(),
                                                        sourceMsg.getContent(), sourceMsg.getLength());
                                            }
                                        } else if (sourceMsg.getMsgType() == 3
                                                || sourceMsg.getMsgType() == 4) {
                                            // Types 3 and 4 get the same check, but with the
                                            // chat_forward_image_failure toast and a length of 0.
                                            if (sourceServerMsgID <= 0
                                                    && (TextUtils.isEmpty(sourceMsg.getFilePath()) || !FileUtils.fileExists(sourceMsg.getFilePath()))) {
                                                ToastUtil.showToastRes(R.string.chat_forward_image_failure);
                                            } else {
                                                ForwardActivity.startForwardMessage(activity,
                                                        -1, sourceMsg.getChatFriend(), toUserName, sourceServerMsgID,
                                                        sourceMsg.getClientMsgID(), sourceSeq, sourceMsg.getMsgType(), sourceMsg.getFilePath(),
                                                        sourceMsg.getContent(), 0);
                                            }
                                        } else if (sourceMsg.getMsgType() == 1) {
                                            // Type 1 ignores the resolved target: it forwards from
                                            // its own chat with its own seq and server id 0, so it
                                            // needs no file or server copy.
                                            ForwardActivity.startForwardMessage(activity,
                                                    -1, sourceMsg.getChatFriend(), sourceMsg.getChatFriend(), 0,
                                                    sourceMsg.getClientMsgID(), sourceMsg.getSeq(), sourceMsg.getMsgType(), sourceMsg.getContent(), null, 0);
                                        } else {
                                            // Every other type forwards with the resolved target
                                            // and server id and passes the content without a file
                                            // check.
                                            ForwardActivity.startForwardMessage(activity,
                                                    -1, sourceMsg.getChatFriend(), toUserName, sourceServerMsgID,
                                                    sourceMsg.getClientMsgID(), sourceSeq, sourceMsg.getMsgType(), sourceMsg.getContent(), null, 0);
                                        }
                                    }

                                    // Logged whenever checkCanOperate passed, whether or not a
                                    // forward was started.
                                    StatisticsAgent.getInstance().onEvent("01000030");
                                }
                                break;
                            case MENU_MAGREVOKE:
                                listener.onRevoke(msg);
                                break;
                            case MENU_TAG:
                                if(checkCanOperate(msg)) {
                                    listener.onTag(msg);
                                }
                                break;
                            case MENU_TRANSLATION:
                                if(checkCanOperate(msg)) {
                                    listener.onTranslate(msg);
                                }
                                break;
                            case MENU_DELETE:
                                if(checkCanOperate(msg)) {
                                    listener.onDelete(msg);
                                }
                                break;
                            case MENU_TRANSLATION_ORIGINAL:
                                if(checkCanOperate(msg)) {
                                    listener.onShowOriginal(msg);
                                }
                                break;
                            // Passes the srcView given to showMenuWithView, which is null when the
                            // menu came through showMenu.
                            case MENU_SAVE_QR_CODE:{
                                if(checkCanOperate(msg)) {
                                    listener.onSaveImage(activity, msg, srcView);
                                }
                                break;
                            }
                        }
                    }
                }
        ).show();
    }

    /**
     * 获取菜单标识
     */
    protected final int getMenuFlag(ChatMsg msg) {
        // 自己发送、非阅后即焚、且状态允许的消息，可以撤回
        return !isSentByOther(msg) && !msg.getSecret()
                && msg.getStatus() != 13 && msg.getStatus() != 15
                && msg.getStatus() != 11 && (menuFlags & MENU_MAGREVOKE) == 0 ? MENU_MAGREVOKE
                : 0;
    }

    /**
     * 是否发送失败的消息
     */
    protected static boolean isSendFailed(ChatMsg msg) {
        // Statuses 13 and 14 count as failed sends; 13 is also one of the statuses getMenuFlag
        // excludes from revoke.
        return msg.getStatus() == 13 || msg.getStatus() == 14;
    }

    /**
     * 是否是对方发送的消息
     */
    protected final boolean isSentByOther(ChatMsg msg) {
        // A null message counts as not sent by the other side.
        if (msg != null) {
            // 群聊（普通、阅后即焚）是否是对方发的
            if (isSecretFriend(msg)) {
                // In a group chat the sender is judged by member name: a null name gives false,
                // and any name other than the current account's user name gives true.
                return msg.getGroupMemberName() != null && !msg.getGroupMemberName().equals(accountInfo.getUserName());
            } else {
                // 单聊是否是对方发的
                return ChatMsgUtils.isOutgoing(msg);
            }
        }
        return false;
    }

    /**
     * 是否群聊类
     */
    protected static boolean isSecretFriend(ChatMsg msg) {
        if (msg != null) {
            ImCoreProvider.getInstance().getChatModule();
            // Group status is decided only by whether ChatGroupUtils recognises the chat friend id
            // as a group id.
            return ChatGroupUtils.isGroupId(msg.getChatFriend());
        }
        return false;
    }

    /**
     * Returns true for ordinary messages. A non-secret message of type 10000 is always refused. A
     * secret message is refused only when it can no longer be found in storage by its client id. A
     * refusal shows an OK dialog with chat_destroy_extreme_txt_fail for secret messages or
     * chat_retract_extreme_txt_fail otherwise, and returns false so the caller does nothing.
     */
    private boolean checkCanOperate(final ChatMsg msg) {
        boolean canOperate = true;
        if(msg.getSecret() || msg.getMsgType() == 10000) {
            int textId;
            if(!msg.getSecret()
                    || ImCoreProvider.getInstance().getChatMsgManager().getMsgByClientId(msg.getChatFriend(), msg.getClientMsgID())==null){
                canOperate =false;
                textId = msg.getSecret()?R.string.chat_destroy_extreme_txt_fail:R.string.chat_retract_extreme_txt_fail;
                DialogUtils.showOkDialog(activity,activity.getString(textId), null).show();
            }
        }
        return canOperate;
    }
}
