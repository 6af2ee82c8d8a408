/*
 * Chooses which menu rows a chat message gets in each display context, then opens the menu through
 * ChatMsgMenuBase. Each public show method returns at once on a null message. It starts from
 * MENU_DELETE OR-ed with getMenuFlag's revoke bit. It then adds rows based on whether the chat is
 * a group (isSecretFriend), whether isSentByOther holds, the secret and copy-enable flags, the
 * send status and sometimes the message type. Finally it passes the mask to showMenu or
 * showMenuWithView.
 */
package com.syvitia.android.linkmessenger.adapter.chatmenu;

import android.app.Activity;
import android.view.View;

import com.syvitia.android.linkmessenger.ui.chat.messages.ChatTranslate;
import com.syvitia.im.core.dao.model.ChatMsg;

/**
 * 聊天消息工具
 */
public final class ChatMsgMenuHelper extends ChatMsgMenuBase {

    public ChatMsgMenuHelper(Activity activity, ChatMsgMenuListener listener) {
        super(activity, listener);
    }

    /**
     * 显示所有菜单
     */
    public void showFullMenu(ChatMsg msg) {
        if(msg==null) {
            return;
        }
        // Forward is left out, on both sides, only for a non-group secret message with copy
        // disabled. Group messages for which isSentByOther holds also get tag.
        int menuFlag = MENU_DELETE | getMenuFlag(msg);
        if (isSentByOther(msg)) {
            if (!isSecretFriend(msg) && msg.getSecret() && !msg.getCopyEnable()) {
                // 好友阅后即焚消息 不能转发
            } else {
                menuFlag |= MENU_FORWARD;
            }
            if (isSecretFriend(msg)) {
                menuFlag |= MENU_TAG;
            }
        } else {
            if ((!isSecretFriend(msg) && msg.getSecret() && !msg.getCopyEnable())) {
                // 自己阅后即焚消息 不能转发
            } else {
                menuFlag |= MENU_FORWARD;
            }
        }

        showMenu(activity, msg, menuFlag);
    }

    /**
     * 显示删除菜单
     */
    public void showDeleteMenu(ChatMsg msg) {
        if(msg==null) {
            return;
        }
        // Shows only the delete row, without the revoke bit.
        showMenu(activity, msg, MENU_DELETE);
    }

    /**
     * 显示翻译菜单
     */
    public void showTranslateMenu(ChatMsg msg, boolean isTranslationShown) {
        if(msg==null) {
            return;
        }
        int menuFlag = MENU_DELETE | getMenuFlag(msg);
        if (isSentByOther(msg)) {
            // When the caller already shows a translation, neither translate nor show-original is
            // added. Otherwise ChatTranslate decides from the stored translation which of the two
            // applies.
            if (!isTranslationShown) {
                menuFlag |= ChatTranslate.isTranslationShown(msg.getMTranslation()) ? MENU_TRANSLATION_ORIGINAL : MENU_TRANSLATION;
            }
            if (isSecretFriend(msg)) {
                menuFlag |= MENU_COPY | MENU_FORWARD | MENU_TAG;
            } else {
                if ((!msg.getSecret() || msg.getCopyEnable())) {
                    menuFlag |= MENU_COPY | MENU_FORWARD;
                }
            }
        } else {
            // Example: with isSentByOther false, no group, no secret flag and status 14,
            // getMenuFlag gives 0x100. The mask becomes 0x10 | 0x100 | 0x1 | 0x2 = 0x113, so the
            // dialog shows copy, resend, revoke and delete. For a failed send, resend takes the
            // place of forward.
            if (isSecretFriend(msg) || !msg.getSecret() || msg.getCopyEnable()) {
                menuFlag |= MENU_COPY;
                if (isSendFailed(msg)) {
                    menuFlag |= MENU_RESEND;
                } else {
                    menuFlag |= MENU_FORWARD;
                }
            }
        }

        showMenu(activity, msg, menuFlag);
    }

    /**
     * 显示标签菜单
     */
    public void showTagMenu(ChatMsg msg) {
        if(msg==null) {
            return;
        }
        int menuFlag = MENU_DELETE | getMenuFlag(msg);
        // Unlike the translate menu, a non-group secret message gets no extra rows here, even with
        // copy enabled.
        if (isSecretFriend(msg) || !msg.getSecret()) {
            if (isSentByOther(msg)) {
                if (isSecretFriend(msg)) {
                    menuFlag |= MENU_TAG;
                }
            } else {
                if (isSendFailed(msg)) {
                    menuFlag |= MENU_RESEND;
                }
            }
        }

        showMenu(activity, msg, menuFlag);
    }

    /**
     * 默认菜单
     */
    public void showDefaultMenu(ChatMsg msg) {
        // Same as showMenuForView with no source view, so save-QR-code would hand the listener a
        // null view.
        showMenuForView(msg, null);
    }

    /**
     * 显示菜单
     * @param msg        消息
     * @param srcView    用于截图的源 UI
     */
    public void showMenuForView(ChatMsg msg, View srcView) {
        if(msg==null) {
            return;
        }
        int menuFlag = MENU_DELETE | getMenuFlag(msg);
        if (isSecretFriend(msg) || !msg.getSecret() || msg.getCopyEnable()) {
            int msgType = msg.getMsgType();
            // Type 6 can only gain tag; every other type may also gain forward or resend.
            if (msgType == 6) {
                if (isSentByOther(msg) && isSecretFriend(msg)) {
                    menuFlag |= MENU_TAG;
                }
            } else {
                // Type 5 gets save-QR-code when the message is not secret or allows copying.
                if (msgType == 5 && (!msg.getSecret() || msg.getCopyEnable())) {
                    menuFlag |= MENU_SAVE_QR_CODE;
                }

                if (isSentByOther(msg)) {
                    if (isSecretFriend(msg) || !msg.getSecret() || msg.getCopyEnable()) {
                        if (isSecretFriend(msg)) {
                            menuFlag |= MENU_TAG;
                        }
                        menuFlag |= MENU_FORWARD;
                    }
                } else {
                    if (isSendFailed(msg)) {
                        menuFlag |= MENU_RESEND;
                    } else {
                        menuFlag |= MENU_FORWARD;
                    }
                }
            }
        }

        showMenuWithView(activity, msg, menuFlag, srcView);
    }

    /**
     * 显示基本菜单
     */
    public void showBasicMenu(ChatMsg msg) {
        if(msg==null) {
            return;
        }
        int menuFlag = MENU_DELETE | getMenuFlag(msg);
        // Uses the same selection rules as showTagMenu.
        if (isSecretFriend(msg) || !msg.getSecret()) {
            if (isSentByOther(msg)) {
                if (isSecretFriend(msg)) {
                    menuFlag |= MENU_TAG;
                }
            } else {
                if (isSendFailed(msg)) {
                    menuFlag |= MENU_RESEND;
                }
            }
        }

        showMenu(activity, msg, menuFlag);
    }
}
