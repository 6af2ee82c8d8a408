/*
 * Request naming a voip room by id and key, with answer, new room and network types.
 */
package com.syvitia.im.core.api.model.request;

import com.syvitia.im.core.api.model.base.JniRequest;

public class ModVoipRoomReq extends JniRequest {
    public long RoomId;
    public String RoomKey;
    public int AnswerType;
    public int NewRoomType;
    public int NetType;
}
