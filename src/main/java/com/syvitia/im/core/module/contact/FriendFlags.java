package com.syvitia.im.core.module.contact;

import com.syvitia.im.core.dao.model.Friend;

/**
 * set Friend Flags(bit value of the table)
 */
public final class FriendFlags {
    String userName;
    long values;
    long mask;

    public FriendFlags(String userName) {
        this.userName = userName;
    }


    /**
     * setting flag
     */
    public final FriendFlags setVerifiedFlag(boolean value) {
        setBit(4L, value);
        return this;
    }

    /**
     * setting flag
     */
    public final FriendFlags setStarFlag(boolean value) {
        setBit(8L, value);
        return this;
    }

    /**
     * setting flag
     */
    public final FriendFlags setBlockFlag(boolean value) {
        setBit(32L, value);
        return this;
    }

    /**
     * set Mask Flags
     */
    public final FriendFlags setMaskFlags(boolean value) {
        setBit(44L, value);
        return this;
    }


    // 玩一个整形位模式
    // 设置第N位 1<<N , 清空第N位 1<<N 
    //  容器即为状态, 通过集合 来设置/清空 相应的位状态
    final void setBit(long mask, boolean value) {
        this.mask |= mask;
        if (value) {
            this.values |= mask;
        } else {
            this.values &= ~mask;
        }
    }

    public final FriendFlags setInfoFlags(boolean value) {
        setBit(896L, value);
        return this;
    }

    /**
     * Checks whether bit 0x80 of the friend's bit value is set.
     */
    public static boolean isSpecialFriend(final Friend c) {
        return c != null && (c.getBitVal() & 0x80L) != 0;
    }

    public static boolean isVerifiedFriend(final Friend c) {
        return c != null && (c.getBitVal() & 4L) != 0;
    }

}
