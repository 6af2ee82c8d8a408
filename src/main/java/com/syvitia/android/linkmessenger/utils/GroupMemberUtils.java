/*
 * Removes the first member whose user name equals the given name from the list in place, and
 * returns that same list. Breaking right after the removal keeps the for-each loop from continuing
 * over the changed list. If no member matches, the list is returned unchanged.
 */
package com.syvitia.android.linkmessenger.utils;

import com.syvitia.im.core.dao.model.GroupMemberInfo;

import java.util.List;

public final class GroupMemberUtils {
    public static List<GroupMemberInfo> removeMemberByName(List<GroupMemberInfo> list, String str) {
        for (GroupMemberInfo groupMemberInfo : list) {
            if (groupMemberInfo.getUserName().equals(str)) {
                list.remove(groupMemberInfo);
                break;
            }
        }
        return list;
    }
}
