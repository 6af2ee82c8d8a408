/*
 * Request inviting several users to a voip room, with InviteUserCount given beside the name list,
 * plus a network type, the room id and key, and the invite type.
 */
package com.syvitia.im.core.api.model.request;

import com.syvitia.im.core.api.model.base.JniRequest;
import com.syvitia.im.core.api.model.base.StringBuff;

public class VoipInviteReq extends JniRequest {
    public StringBuff ToUserNameList[];
    public int InviteUserCount;
    public int NetType;

    /* 
    *RoomId和RoomKey，创建房间：请传递0值，加入房间：传递roomid和roomkey 
    *邀请失败时将返回房间id和roomkey，目前没有除repost以外的用处 
    */
    public long RoomId;
    public String RoomKey;

    /* 1 视频 0 语音 */
    public int InviteType;
}
