/*
 * Recognises and builds group identifiers, which are strings made by appending the suffix "@group"
 * to a numeric id.
 */
package com.syvitia.im.core.module.chat;

import android.text.TextUtils;

import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.module.chat.db.ChatDao;

public class ChatGroupUtils extends CachedModule {
    public ChatDao emojiManager;

    public static boolean isGroupId(String groupId) {
        if (!TextUtils.isEmpty(groupId) && groupId.endsWith("@group")) {
            return true;
        }
        return false;
    }

    /**
     * For example, 42 becomes "42@group", which isGroupId then accepts; a negative id keeps its
     * minus sign.
     */
    public static String toGroupId(long groupId) {
        return String.valueOf(groupId) + "@group";
    }
}
