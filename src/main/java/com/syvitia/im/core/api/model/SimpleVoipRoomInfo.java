/*
 * Identifies a voip room by its numeric id, its type and its string key.
 */
package com.syvitia.im.core.api.model;

public class SimpleVoipRoomInfo {
    public long RoomId;
    public int RoomType;
    public String RoomKey;
}
