/*
 * Opens a system message's redirect link in the in-app browser. The jump type, link and title are
 * checked before anything starts. A single shared instance is created lazily under the class lock.
 */
package com.syvitia.android.linkmessenger.ui.chat.messages;

import android.app.Activity;
import android.text.TextUtils;

import com.syvitia.android.linkmessenger.ui.browser.BrowserWebActivity;
import com.syvitia.im.core.module.chat.helper.ChatMsgUtils;

/**
 * Opens the target of a system message whose destroy duration carries a jump type (see
 * ChatMsgUtils.isSystemMsgType). The target is the redirect address sent with the message.
 */
public final class ChatNavigator {
    private static ChatNavigator instance;

    public static synchronized ChatNavigator getInstance() {
        if (instance == null) {
            instance = new ChatNavigator();
        }
        return instance;
    }

    /**
     * Returns false when the jump type is not a system type or there is no address to open.
     */
    public final boolean navigate(Activity activity, int jumpType, String redirectUrl, String redirectTitle) {
        // The literal text "null" is refused as well as an empty link, since such a link may have
        // come from a null turned into a string.
        if (activity == null || !ChatMsgUtils.isSystemMsgType(jumpType) || TextUtils.isEmpty(redirectUrl)
                || "null".equals(redirectUrl)) {
            return false;
        }
        // A missing title is passed as an empty string, so the browser never gets a null title.
        BrowserWebActivity.start(activity, TextUtils.isEmpty(redirectTitle) ? "" : redirectTitle, redirectUrl);
        return true;
    }
}
