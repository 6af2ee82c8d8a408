/*
 * Describes a voip room and its members' statuses. It is Serializable, and its VoipStatusItem
 * entries must be Serializable too for the array to serialize.
 */
package com.syvitia.im.core.api.model;

import java.io.Serializable;

@SuppressWarnings("unused")
public class VoipRoomInfo implements Serializable {
    public long RoomId;
    public VoipStatusItem[] MemberStatus;
    public String RoomKey;
    public String SdkKey;
    public String CallerUserName;
    public long CreateTime;
    public int SdkType;
    public int MemberCount;
    public int InviteType;
}
