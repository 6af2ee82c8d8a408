/*
 * Static pass-throughs onto FriendSettingUtils and FriendFlagBuilder, with no state and no logic
 * of their own. Several methods share one target: three int getters all return getSecretChatTime,
 * two booleans read isSecretChatCopy besides isCopyEnable, and two test isFlag0x80Set. Changing
 * how a setting is stored therefore belongs in FriendSettingUtils, and every alias that calls it
 * sees the change at once.
 */
package com.syvitia.im.core.module.chat.util;

import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.module.chat.helper.FriendSettingUtils;
import com.syvitia.im.core.module.contact.FriendFlagBuilder;

/**
 * A friend's chat settings (secret chat, top, quiet, names), under the names the modules and
 * screens of the CoreManager2 side call. The work is done by FriendSettingUtils.
 */
public final class ChatFileChecker {

    /**
     * Seconds a secret message lives after it is read.
     */
    public static int getDestroyDuration(Friend friend) {
        return FriendSettingUtils.getSecretChatTime(friend);
    }

    /**
     * Same value as getDestroyDuration, read through getSecretChatTime.
     */
    public static int getSecretDuration(Friend friend) {
        return FriendSettingUtils.getSecretChatTime(friend);
    }

    public static int getNotifyFlag(Friend friend) {
        return FriendSettingUtils.getSecretChatTime(friend);
    }

    /**
     * Whether the friend may copy secret messages.
     */
    public static boolean isCopyEnable(Friend friend) {
        return FriendSettingUtils.isSecretChatCopy(friend);
    }

    /**
     * Same answer as isCopyEnable, from isSecretChatCopy.
     */
    public static boolean isAllowCopy(Friend friend) {
        return FriendSettingUtils.isSecretChatCopy(friend);
    }

    public static boolean isOfficialFriend(Friend friend) {
        return FriendSettingUtils.isSecretChatCopy(friend);
    }

    /**
     * Whether a secret chat with the friend is open.
     */
    public static boolean isSecretChatEnabled(Friend friend) {
        return FriendSettingUtils.isChatStatusOn(friend);
    }

    public static boolean isOnTop(Friend friend) {
        return FriendSettingUtils.isMsgTop(friend);
    }

    /**
     * Whether messages of the friend are kept quiet (bit 64).
     */
    public static boolean isMuted(Friend friend) {
        return FriendSettingUtils.hasBit64(friend);
    }

    public static boolean isNotifyOff(Friend friend) {
        // Same bit test as isMuted, through hasBit64.
        return FriendSettingUtils.hasBit64(friend);
    }

    /**
     * A special contact (bit 0x80).
     */
    public static boolean isPrivate(Friend friend) {
        return FriendFlagBuilder.isFlag0x80Set(friend);
    }

    public static boolean isValidFriend(Friend friend) {
        return FriendFlagBuilder.isFlag0x80Set(friend);
    }

    /**
     * The remark, or the given name when there is none.
     */
    public static String getDisplayName(Friend friend, String defaultName) {
        // The fallback is chosen by the caller here, whereas getFriendName below lets
        // FriendSettingUtils fall back to the nickname.
        return FriendSettingUtils.getRemarkOrDefault(friend, defaultName);
    }

    /**
     * The remark, or the nickname when there is none.
     */
    public static String getFriendName(Friend friend) {
        return FriendSettingUtils.getDisplayName(friend);
    }

    /**
     * Writes one key/value pair for the friend through saveSetting. removeSetting below drops a
     * key through deleteSetting, so both go through the same storage.
     */
    public static void putSetting(Friend friend, String key, String value) {
        FriendSettingUtils.saveSetting(friend, key, value);
    }

    public static void removeSetting(Friend friend, String key) {
        FriendSettingUtils.deleteSetting(friend, key);
    }
}
