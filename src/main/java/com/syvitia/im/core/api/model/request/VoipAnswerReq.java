package com.syvitia.im.core.api.model.request;

import com.syvitia.im.core.api.model.base.JniRequest;

/**
 * Unlike ModVoipRoomReq, this has no NewRoomType field.
 */
public class VoipAnswerReq extends JniRequest {
    public long RoomId;		        /* 房间Id,邀请失败时返回 */
    public String RoomKey;
    public int AnswerType;		    /* 0:同意  1:拒绝  2:繁忙  3:超时 */
    public int NetType;             /* 1:wifi, 2:2G, 3:3G, 4:GW */
}
