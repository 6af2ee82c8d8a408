/*
 * Orders recent-chat entries for a list: chats for which isContact is true come before the rest,
 * and otherwise the newer timestamp comes first. A chat whose friend or group lookup finds nothing
 * (isUnknownChat) is never tested with isContact and sorts like a non-isContact chat, except that
 * two such chats compare equal. Both helpers look up only chat types 1 and 2 and return false for
 * any other type.
 */
package com.syvitia.android.linkmessenger.utils.sort;

import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.RecentMsg;
import com.syvitia.im.core.module.chat.ChatGroupUtils;
import com.syvitia.im.core.module.chat.helper.FriendSettingUtils;
import com.syvitia.im.core.module.contact.helper.GroupSettingUtil;

import java.util.Comparator;

/**
 * <br>功能简述:会话中最近消息排序
 */
public final class RecentMsgComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        RecentMsg recentMsg1 = (RecentMsg) lhs;
        RecentMsg recentMsg2 = (RecentMsg) rhs;
        // A null entry, the same object or the same userName compares as 0, so no lookup runs for
        // those pairs.
        if (recentMsg1 == null || recentMsg2 == null) {
            return 0;
        }
        if (recentMsg1 == recentMsg2) {
            return 0;
        }
        // The same chat
        if (recentMsg1.getUserName().equals(recentMsg2.getUserName())) {
            return 0;
        }

        // isContact is only called on an entry that isUnknownChat found, so the settings helpers
        // never receive a failed lookup from this comparator.
        if (isUnknownChat(recentMsg1) && isUnknownChat(recentMsg2)) {
            return 0;
        } else if (isUnknownChat(recentMsg1) && !isUnknownChat(recentMsg2)) {
            if (isContact(recentMsg2)) {
                return 1;
            }
            // Negative puts lhs first. Example: lhs stamp 1000 and rhs 2000 gives 1, so the newer
            // rhs comes first; equal stamps give 0.
            return !recentMsg1.getTimeStamp().equals(recentMsg2.getTimeStamp()) ? (recentMsg1.getTimeStamp() < recentMsg2.getTimeStamp() ? 1 : -1) : 0;
        } else if (isUnknownChat(recentMsg2) && !isUnknownChat(recentMsg1)) {
            if (!isContact(recentMsg1)) {
                return !recentMsg1.getTimeStamp().equals(recentMsg2.getTimeStamp()) ? (recentMsg1.getTimeStamp() < recentMsg2.getTimeStamp() ? 1 : -1) : 0;
            }
            // A found lhs for which isContact is true goes ahead of an unknown rhs.
            return -1;
        } else {
            boolean isContact1 = isContact(recentMsg1);
            boolean isContact2 = isContact(recentMsg2);
            if (isContact1 && isContact2) {
                return !recentMsg1.getTimeStamp().equals(recentMsg2.getTimeStamp()) ? (recentMsg1.getTimeStamp() < recentMsg2.getTimeStamp() ? 1 : -1) : 0;
            } else if (!isContact1 && !isContact2) {
                return !recentMsg1.getTimeStamp().equals(recentMsg2.getTimeStamp()) ? (recentMsg1.getTimeStamp() < recentMsg2.getTimeStamp() ? 1 : -1) : 0;
            } else if (isContact1) {
                return -1;
            } else {
                return 1;
            }
        }
    }

    /**
     * Checks whether the friend or group of the chat can no longer be found
     */
    private static boolean isUnknownChat(RecentMsg recentMsg) {
        boolean result;
        int chatType = recentMsg.getChatType();
        switch (chatType) {
            case 1:
            case 2:
                ImCoreProvider.getInstance().getChatModule();
                // A userName that ChatGroupUtils reports as a group id is looked up in the group
                // module, any other in the friend module.
                if (!ChatGroupUtils.isGroupId(recentMsg.getUserName())) {
                    result = ImCoreProvider.getInstance()
                            .getFriendModule().getFriend(recentMsg.getUserName()) == null;
                } else {
                    result = ImCoreProvider.getInstance()
                            .getGroupModule().getGroupByUserName(recentMsg.getUserName()) == null;
                }
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Whether the chat is pinned to the top
     */
    private static boolean isContact(RecentMsg recentMsg) {
        boolean result;
        int chatType = recentMsg.getChatType();
        switch (chatType) {
            case 1:
            case 2:
                ImCoreProvider.getInstance().getChatModule();
                if (!ChatGroupUtils.isGroupId(recentMsg.getUserName())) {
                    result = FriendSettingUtils.isMsgTop(ImCoreProvider.getInstance()
                            .getFriendModule().getFriend(recentMsg.getUserName()));
                } else {
                    result = GroupSettingUtil.isTopChat(ImCoreProvider.getInstance()
                            .getGroupModule().getGroupByUserName(recentMsg.getUserName()));
                }
                break;
            default:
                result = false;
                break;
        }
        return result;
    }
}
