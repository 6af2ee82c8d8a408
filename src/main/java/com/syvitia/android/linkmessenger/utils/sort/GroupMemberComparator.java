package com.syvitia.android.linkmessenger.utils.sort;

import android.text.TextUtils;

import com.syvitia.im.core.dao.model.GroupMemberInfo;

import java.util.Comparator;

/**
 * <br>功能简述:群成员排序类
 * <br>注意:#号排在26个字母的后边
 */
public final class GroupMemberComparator implements Comparator {
    /**
     * Entries whose full pinyin is "#" sort after the letter entries. Two "#" entries compare
     * as equal.
     */
    @Override
    public int compare(Object lhs, Object rhs) {
        GroupMemberInfo friend1 = (GroupMemberInfo) lhs;
        GroupMemberInfo friend2 = (GroupMemberInfo) rhs;
        String pinYin1 = friend1.getQuanPin();
        String pinYin2 = friend2.getQuanPin();
        if ("#".equals(friend2.getQuanPin())) {
            return "#".equals(friend1.getQuanPin()) ? 0 : -1;
        } else if ("#".equals(friend1.getQuanPin())) {
            return 1;
        }
        // A null or empty pinyin sorts first, two of them compare as equal, and compareTo is
        // never called on a null.
        if (TextUtils.isEmpty(pinYin1) || TextUtils.isEmpty(pinYin2)) {// 防止全拼为空
            return TextUtils.isEmpty(pinYin1) ? (TextUtils.isEmpty(pinYin2) ? 0 : -1) : 1;
        } else {
            return pinYin1.compareTo(pinYin2);
        }
    }
}
