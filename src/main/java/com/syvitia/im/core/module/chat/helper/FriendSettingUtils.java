/*
 * Reads and writes per-friend settings held as key/value FriendSetting rows, plus display helpers
 * built on them. Each reader scans the friend's loaded settings list and uses the first row with a
 * matching key. It returns a default when the friend is null or no row matches. Writers change the
 * FriendSetting table through the user DAO session and set the friend module's dirty flag, and the
 * single-friend writers also reset that friend's list. Chat background and text colour fall back
 * to account-wide ConfigManager values when the friend has none.
 */
package com.syvitia.im.core.module.chat.helper;

import android.text.TextUtils;

import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.FriendSettingDao;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.FriendSetting;
import com.syvitia.im.core.module.chat.ChatBgModule;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.im.core.thread.dispatch.ThreadPools;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.concurrent.Callable;

public final class FriendSettingUtils {

    /**
     * 是否置顶
     */
    public static boolean isMsgTop(Friend friend) {
        // Only the exact value "1" gives true; any other value or a missing "msg_top" row gives
        // false.
        if (friend != null && friend.getFriendSettingList() != null && !friend.getFriendSettingList().isEmpty()) {
            for (FriendSetting setting : friend.getFriendSettingList()) {
                if (setting.getItemKey().equals("msg_top")) {
                    return setting.getItemValue().equals("1") ? true : false;
                }
            }
        }

        return false;
    }

    /**
     * Tests one bit of the friend's bit value and gives false for a null friend. A value of 80 (64
     * + 16) passes both hasBit64 and hasBit16, while 48 (32 + 16) passes only hasBit16.
     */
    public static boolean hasBit64(Friend friend) {
        if (friend != null && (friend.getBitVal() & 64) != 0) {
            return true;
        }
        return false;
    }

    public static boolean hasBit16(Friend friend) {
        if (friend != null && (friend.getBitVal() & 16) != 0) {
            return true;
        }
        return false;
    }

    public static boolean isSecretChatCopy(Friend friend) {
        if (friend != null && friend.getFriendSettingList() != null && !friend.getFriendSettingList().isEmpty()) {
            for (FriendSetting setting : friend.getFriendSettingList()) {
                if (setting.getItemKey().equals("secret_chat_is_copy")) {
                    return setting.getItemValue().equals("1") ? true : false;
                }
            }
        }

        return false;
    }

    public static int getSecretChatTime(Friend friend) {
        // 180 is returned only when no "secret_chat_time" row exists. A row's value goes through
        // Integer.valueOf, which throws NumberFormatException for text that is not a decimal
        // integer.
        if (friend != null && friend.getFriendSettingList() != null && !friend.getFriendSettingList().isEmpty()) {
            for (FriendSetting setting : friend.getFriendSettingList()) {
                if (setting.getItemKey().equals("secret_chat_time")) {
                    return Integer.valueOf(setting.getItemValue());
                }
            }
        }

        return 180;
    }

    public static String getDraft(Friend friend) {
        if (friend != null && friend.getFriendSettingList() != null && !friend.getFriendSettingList().isEmpty()) {
            for (FriendSetting setting : friend.getFriendSettingList()) {
                if (setting.getItemKey().equals("msg_draft")) {
                    return setting.getItemValue();
                }
            }
        }

        return null;
    }

    /**
     * 是否打开私聊状态
     */
    public static boolean isChatStatusOn(Friend friend) {
        // Only the first "chat_status" row is read. Value 1 makes this true and value 3 makes
        // isChatStatusHidden true, so the two are never both true; non-numeric text gives false.
        if (friend != null && friend.getFriendSettingList() != null && !friend.getFriendSettingList().isEmpty()) {
            for (FriendSetting setting : friend.getFriendSettingList()) {
                if (setting.getItemKey().equals("chat_status")) {
                    try {
                        return Integer.parseInt(setting.getItemValue()) == 1 ? true : false;
                    } catch (Exception e) {
                        return false;
                    }
                }
            }
        }

        return false;
    }

    public static String getTalkSessionId(Friend friend) {
        if (friend != null && friend.getFriendSettingList() != null && !friend.getFriendSettingList().isEmpty()) {
            for (FriendSetting setting : friend.getFriendSettingList()) {
                if (setting.getItemKey().equals("privacy_talk_session_id")) {
                    return setting.getItemValue();
                }
            }
        }

        return null;
    }

    /**
     * 是否隐藏私聊状态
     */
    public static boolean isChatStatusHidden(Friend friend) {
        if (friend != null && friend.getFriendSettingList() != null && !friend.getFriendSettingList().isEmpty()) {
            for (FriendSetting setting : friend.getFriendSettingList()) {
                if (setting.getItemKey().equals("chat_status")) {
                    try {
                        return Integer.parseInt(setting.getItemValue()) == 3 ? true : false;
                    } catch (Exception e) {
                        return false;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 清空所有好友该设置项的值
     */
    public static void clearSetting(String itemKey) {

        // Blanks ItemValue in every friend's row with this key. The key becomes an SQL literal
        // with single quotes doubled, so "a'b" is matched as 'a''b', and a null key becomes the
        // text "null".
        final StringBuffer sql = new StringBuffer();
        sql.append("update ");
        sql.append(FriendSettingDao.TABLENAME);
        sql.append(" set ");
        sql.append(FriendSettingDao.Properties.ItemValue.columnName).append("=''");
        sql.append(" where ");
        sql.append(FriendSettingDao.Properties.ItemKey.columnName).append("='")
                .append(String.valueOf(itemKey).replace("'", "''")).append("'");
        // The update runs on the link executor, so the flag below is set before the rows are
        // necessarily changed.
        ThreadPools.getInstance().executeLinkTask(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                ImCoreProvider.getInstance().getDbModule().getUserDaoSession().friendSettingDao.executeUpdate(sql.toString());
                return true;
            }
        });

        ImCoreProvider.getInstance().getFriendModule().dirty = true;
    }

    public static void saveSetting(Friend friend, String key, String value) {
        // Writes the row with insertOrReplace under the friend's user name and this key. The list
        // is reset afterwards because every reader here scans it instead of querying the table.
        FriendSetting friendSetting = new FriendSetting();
        friendSetting.setItemKey(key);
        friendSetting.setItemValue(value);
        friendSetting.setFriendName(friend.getUserName());
        ImCoreProvider.getInstance().getDbModule().getUserDaoSession().friendSettingDao.insertOrReplace(friendSetting);
        friend.resetFriendSettingList();

        ImCoreProvider.getInstance().getFriendModule().dirty = true;
    }

    public static void deleteSetting(Friend friend, String key) {
        // Deletes only rows matching both this key and this friend's user name, without detaching
        // cached entities, then resets the list as saveSetting does.
        QueryBuilder.internalCreate(ImCoreProvider.getInstance().getDbModule().getUserDaoSession().friendSettingDao)
                .where(FriendSettingDao.Properties.ItemKey.eq(key),
                        new WhereCondition[]{FriendSettingDao.Properties.FriendName.eq(friend.getUserName())})
                .buildDelete().executeDeleteWithoutDetachingEntities();
        friend.resetFriendSettingList();
        ImCoreProvider.getInstance().getFriendModule().dirty = true;
    }

    /**
     * 备注名为空则返回默认名
     */
    public static String getRemarkOrDefault(Friend info, String defaultName) {
        // A null or empty remark yields the default, which may itself be null.
        return info.getRemark() != null && info.getRemark().length() > 0 ? info.getRemark() : defaultName;
    }

    /**
     * 备注名 > 昵称
     */
    public static String getDisplayName(Friend info) {
        // A null friend gives ""; otherwise the remark wins over the nickname.
        if (info == null) {
            return "";
        }
        String displayName = getRemarkOrDefault(info, info.getNickName());
        return displayName;
    }

    /**
     * 获取聊天背景
     */
    public static String getChatBackground(Friend info) {
        // A missing or empty "chat_bg" value falls back to the account-wide entry keyed by user
        // name plus "chat_background_all", such as "uchat_background_all" for user "u", defaulting
        // to null. A friend value "chat_bg_white" becomes null; the account-wide value is never
        // mapped.
        String background = getSettingValue(info, "chat_bg");
        if (TextUtils.isEmpty(background)) {
            background = ConfigManager.getInstance().getString(ImCoreProvider.getInstance().getAccountInfo().getUserName() + "chat_background_all", null);
        } else {
            background = "chat_bg_white".equals(background) ? null : background;
        }
        return background;
    }

    /**
     * 获取聊天中文本颜色
     */
    public static String getChatColor(Friend info) {
        // Same fallback with the "chat_background_all_color" suffix and no white mapping.
        String color = getSettingValue(info, "chat_color");
        if (TextUtils.isEmpty(color)) {
            color = ConfigManager.getInstance().getString(ImCoreProvider.getInstance().getAccountInfo().getUserName() + "chat_background_all_color", null);
        }
        return color;
    }

    /**
     * Returns "" instead of null when nothing matches, so callers' isEmpty checks treat a missing
     * row and a value blanked by clearSetting alike.
     */
    private static String getSettingValue(Friend friend, String key) {
        if (friend != null && friend.getFriendSettingList() != null && !friend.getFriendSettingList().isEmpty()) {
            for (FriendSetting setting : friend.getFriendSettingList()) {
                if (setting.getItemKey().equals(key)) {
                    return setting.getItemValue();
                }
            }
        }
        return "";
    }

    public static void setChatFlag16(Friend friend, boolean isSet) {
        // Sets or clears bit 16, the bit hasBit16 tests, through the friend module reached from
        // the chat background module's core.
        ChatBgModule mChatModule = ImCoreProvider.getInstance().getChatBgModule();
        String username = friend.getUserName();

        mChatModule.core.getFriendModule().setContactBitVal(username, 16L, isSet);
    }
}
