/*
 * Collects flag changes for one user. Each setter marks its bits in bitMask and sets or clears
 * them in bitValue, returning this so calls can chain. The static checks test bits 4 and 128 of a
 * Friend's stored value.
 */
package com.syvitia.im.core.module.contact;

import com.syvitia.im.core.dao.model.Friend;

public final class FriendFlagBuilder {
    String userName;
    long bitMask;
    long bitValue;

    public FriendFlagBuilder(String userName) {
        this.userName = userName;
    }

    /**
     * 44 is 4+8+32, so this changes the same three bits as setBit4, setBit8 and setBit32 do
     * together.
     */
    public final com.syvitia.im.core.module.contact.FriendFlagBuilder setBit44(boolean value) {
        applyBits(44L, value);
        return this;
    }

    public final com.syvitia.im.core.module.contact.FriendFlagBuilder setBit4(boolean value) {
        applyBits(4L, value);
        return this;
    }

    public final com.syvitia.im.core.module.contact.FriendFlagBuilder setBit8(boolean value) {
        applyBits(8L, value);
        return this;
    }

    public final com.syvitia.im.core.module.contact.FriendFlagBuilder setBit32(boolean value) {
        applyBits(32L, value);
        return this;
    }

    /**
     * 896 is 128+256+512, which includes the 128 bit that isFlag0x80Set reads.
     */
    public final com.syvitia.im.core.module.contact.FriendFlagBuilder setBit896(boolean value) {
        applyBits(896L, value);
        return this;
    }

    /**
     * bitMask only grows, so a cleared flag still counts as changed. For example, setBit4(true)
     * then setBit4(false) leaves mask 4 and value 0.
     */
    final void applyBits(long flag, boolean value) {
        bitMask |= flag;
        if (!value) {
            bitValue &= (~flag);
        } else {
            bitValue |= flag;
        }
    }

    public static boolean isFlag4Set(Friend friend) {
        return friend != null && (friend.getBitVal() & 4l) != 0;
    }

    public static boolean isFlag0x80Set(Friend friend) {
        return friend != null && (friend.getBitVal() & 128l) != 0;
    }
}
