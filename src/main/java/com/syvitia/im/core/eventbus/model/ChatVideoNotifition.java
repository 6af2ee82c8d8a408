/*
 * Carries one video call room event across the event bus as plain public fields that the poster
 * fills and subscribers read; fields left unset stay 0, false or null.
 */
package com.syvitia.im.core.eventbus.model;

/**
 * Event of a video call room, posted on the event bus: what happened ({@link #action}), the room
 * and the users concerned.
 */
public class ChatVideoNotifition {

    public int action;
    public long roomId;
    public String roomKey;
    public String sdkKey;
    public long createTime;
    public int memberCount;
    /** 1 for a one-to-one call, otherwise a group call. */
    public int chatType;
    public long uid;
    public String selfUserName;
    public String otherUserName;
    public String addUserName;
    public int errCode;
    public boolean isLoginOut;
    public boolean candestory;
}
