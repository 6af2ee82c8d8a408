/*
 * Removes, in place, the first member whose user name equals the given one, and returns that same
 * list.
 */
package com.syvitia.android.linkmessenger.utils;

import com.syvitia.im.core.dao.model.GroupMemberInfo;

import java.util.Iterator;
import java.util.List;

public final class GroupMemberHelper {

    /**
     * 移除第一个用户名匹配的成员
     */
    public static List<GroupMemberInfo> removeMember(List<GroupMemberInfo> list, String userName) {
        Iterator<GroupMemberInfo> it = list.iterator();
        while (it.hasNext()) {
            GroupMemberInfo temp = it.next();
            if (temp.getUserName().equals(userName)) {
                // Breaking right after the removal keeps the iterator from advancing over a list
                // changed outside it.
                list.remove(temp);
                break;
            } else {
                continue;
            }
        }
        return list;
    }
}
