/*
 * Orders friends by add time, newest first: a larger getAddTime sorts earlier, and equal times
 * compare as 0.
 */
package com.syvitia.im.core.module.contact.model;

import com.syvitia.im.core.dao.model.Friend;

import java.util.Comparator;

public class FriendJoinTimeComparator implements Comparator<Friend> {

    @Override
    public int compare(Friend lhs, Friend rhs) {
        long lhsTime = lhs.getAddTime();
        long rhsTime = rhs.getAddTime();
        return lhsTime < rhsTime ? 1 : (lhsTime > rhsTime ? -1 : 0);
    }
}
