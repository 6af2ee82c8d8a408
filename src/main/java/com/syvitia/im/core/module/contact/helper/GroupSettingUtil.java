/*
 * Reads and writes per-group settings and works out how group members are displayed. Settings are
 * key/value rows such as "msg_top", "msg_draft", "chat_color" and "chat_bg", attached to a
 * GroupInfo. Readers scan group.getGroupSettingList(); addGroupSetting writes through the user DAO
 * session, and clearGroupSettings runs raw SQL on a background executor. Chat color and background
 * fall back to per-user values in ConfigManager, keyed by the current user name. Member helpers
 * pair a group member with the matching Friend, and the bit helpers test or set flags in the
 * group's bitVal.
 */
package com.syvitia.im.core.module.contact.helper;

import android.text.TextUtils;

import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.GroupSettingDao;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.GroupInfo;
import com.syvitia.im.core.dao.model.GroupMemberInfo;
import com.syvitia.im.core.dao.model.GroupSetting;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.im.core.thread.dispatch.ThreadPools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Group setting helpers for reading/writing settings and group member state.
 */
public final class GroupSettingUtil {

    /**
     * Doubling single quotes keeps the name inside the SQL literal, so "O'Neil" becomes "O''Neil".
     * The update runs later on the link executor. groupListDirty is set right away, possibly before
     * the row has changed.
     */
    public static void clearGroupSettings(final String groupUserName) {
        final StringBuffer sql = new StringBuffer();
        sql.append("update ");
        sql.append(GroupSettingDao.TABLENAME);
        sql.append(" set ");
        sql.append(GroupSettingDao.Properties.ItemValue.columnName).append("=''");
        // A null name appends the text "null" through StringBuffer, so the filter becomes ='null'.
        sql.append(" where ").append(GroupSettingDao.Properties.ItemKey.columnName).append("='")
                .append(groupUserName == null ? null : groupUserName.replace("'", "''")).append("'");

        ThreadPools.getInstance().executeLinkTask(new Callable() {
            @Override
            public Object call() throws Exception {
                // This runs on the executor thread; the return value 0 only satisfies Callable.
                ImCoreProvider.getInstance().getDbManager().getUserDaoSession().groupSettingDao.execSql(sql.toString());
                return 0;
            }
        });
        ImCoreProvider.getInstance().getGroupManager().groupListDirty = true;
    }

    public static void addGroupSetting(GroupInfo group, String key, String value) {
        GroupSetting groupSetting = new GroupSetting();
        groupSetting.setItemKey(key);
        groupSetting.setItemValue(value);
        groupSetting.setGroupUserName(group.getGroupUserName());
        ImCoreProvider.getInstance().getDbManager().getUserDaoSession().groupSettingDao.insertOrReplace(groupSetting);
        // The cached list is reset after the write so that readers such as isTopChat do not keep
        // using the list fetched before the insert.
        group.resetGroupSettingList();
    }

    public static boolean isTopChat(GroupInfo group) {
        if (group != null && group.getGroupSettingList() != null && !group.getGroupSettingList().isEmpty()) {
            Iterator<GroupSetting> it = group.getGroupSettingList().iterator();
            while (it.hasNext()) {
                GroupSetting setting = it.next();
                // The first "msg_top" entry decides, and the chat counts as top only when its
                // value is exactly "1".
                if (setting.getItemKey().equals("msg_top")) {
                    return setting.getItemValue().equals("1");
                }
            }
        }
        return false;
    }

    public static String getDraftText(GroupInfo group) {
        if (group != null && group.getGroupSettingList() != null && !group.getGroupSettingList().isEmpty()) {
            Iterator<GroupSetting> it = group.getGroupSettingList().iterator();
            while (it.hasNext()) {
                GroupSetting setting = it.next();
                if (setting.getItemKey().equals("msg_draft")) {
                    return setting.getItemValue();
                }
            }
        } else {
            // An absent or empty list gives empty text, but a non-empty list without "msg_draft"
            // falls through to null. Callers can therefore see two different no-draft values.
            return "";
        }
        return null;
    }

    public static String getMemberDisplayName(GroupMemberInfo member) {
        Friend friend = ImCoreProvider.getInstance().getContactModule().getFriend(member.getUserName());
        String remark = null;
        // Prefers the friend's remark, then the member's group nickname; if both are empty the
        // result is null.
        if (friend != null && !TextUtils.isEmpty(friend.getRemark())) {
            remark = friend.getRemark();
        } else if (!TextUtils.isEmpty(member.getNickName())) {
            remark = member.getNickName();
        }
        return remark;
    }

    public static String getMemberRemarkOrNick(GroupMemberInfo member) {
        Friend friend = ImCoreProvider.getInstance().getContactModule().getFriend(member.getUserName());
        String remark = member.getNickName();
        // A known friend wins even when its nickname is empty. The member's nickname is used only
        // when no friend exists.
        if (friend != null && !TextUtils.isEmpty(friend.getRemark())) {
            remark = friend.getRemark();
        } else if (friend != null) {
            remark = friend.getNickName();
        }
        return remark;
    }

    public static String getMemberAvatarUrl(GroupMemberInfo member) {
        Friend friend = ImCoreProvider.getInstance().getContactModule().getFriend(member.getUserName());
        // The friend's stored avatar takes precedence over the copy held on the group member.
        return friend == null ? member.getPcSmallImgUrl() : friend.getPcSmallImgUrl();
    }

    public static String getChatColor(GroupInfo group) {
        if (group == null) {
            return "";
        }

        String chatColor = null;
        Iterator<GroupSetting> it = group.getGroupSettingList().iterator();
        // The loop has no break, so if several "chat_color" rows exist the last one wins.
        while (it.hasNext()) {
            GroupSetting setting = it.next();
            if (setting.getItemKey().equals("chat_color")) {
                chatColor = setting.getItemValue();
            }
        }
        if (TextUtils.isEmpty(chatColor)) {
            // The fallback key is the current user name followed by "chat_background_all_color";
            // with no stored value the result is null.
            chatColor = ConfigManager.getInstance().getString(ImCoreProvider.getInstance().getCurrentUser().getUserName() + "chat_background_all_color", null);
        }
        return chatColor;
    }


    private static String getGroupSettingValue(GroupInfo group, String key) {
        // Empty text covers both a missing list and a missing key, so callers test the result with
        // TextUtils.isEmpty.
        if (group == null || group.getGroupSettingList() == null || group.getGroupSettingList().isEmpty()) {
            return "";
        }
        for (GroupSetting setting : group.getGroupSettingList()) {
            if (setting.getItemKey().equals(key)) {
                return setting.getItemValue();
            }
        }
        return "";
    }

    public static List<GroupMemberInfo> parseSelectedMembers(GroupInfo group) {
        String settingValue = getGroupSettingValue(group, "key_setting_msg_sel_members");
        if (!TextUtils.isEmpty(settingValue)) {
            try {
                List<GroupMemberInfo> users = new ArrayList<>();
                JSONArray userArray = new JSONArray(settingValue);
                // The expected value is an array like [{"userName":"a","nickName":"A"}], and each
                // entry becomes a member with flag -1.
                for (int i = 0; i < userArray.length(); i++) {
                    JSONObject userObject = userArray.getJSONObject(i);
                    GroupMemberInfo userInfo = new GroupMemberInfo();
                    userInfo.setUserName(userObject.getString("userName"));
                    userInfo.setNickName(userObject.getString("nickName"));
                    userInfo.setFlag(-1);
                    users.add(userInfo);
                }
                return users;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static String getChatBackground(GroupInfo group) {
        String background = null;
        String chatBg = getGroupSettingValue(group, "chat_bg");
        // With no group setting, the user's global background is used. The value "chat_bg_white"
        // gives null, and any other value is returned as is.
        if (TextUtils.isEmpty(chatBg)) {
            background = ConfigManager.getInstance().getString(ImCoreProvider.getInstance().getCurrentUser().getUserName() + "chat_background_all", null);
        } else if (!"chat_bg_white".equals(chatBg)) {
            background = chatBg;
        }
        return background;
    }

    public static boolean isBit64Set(GroupInfo group) {
        // Each bit test masks getBitVal(). 16 is also the bit that setContactFlagged writes.
        return group != null && (group.getBitVal().longValue() & 64L) != 0;
    }

    public static boolean isBit16Set(GroupInfo group) {
        return group != null && (group.getBitVal().longValue() & 16L) != 0;
    }

    public static boolean isBit1024Set(GroupInfo group) {
        return group != null && (group.getBitVal().longValue() & 1024L) != 0;
    }

    public static void setContactFlagged(GroupInfo group, boolean flag) {
        setContactBitVal(group.getGroupUserName(), 16L, flag);
    }

    public static void setContactBitVal(String userName, long bit, boolean flag) {
        // The mask selects the bit and the second value sets it: bit 16 with flag true sends (16,
        // 16), and with flag false (16, 0).
        JavaCallC.SetContactBitVal(userName, "", bit, flag ? bit : 0L);
    }
}
