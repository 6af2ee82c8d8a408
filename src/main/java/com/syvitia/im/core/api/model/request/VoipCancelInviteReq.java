/*
 * Request cancelling an invite to one user in the voip room named by id and key.
 */
package com.syvitia.im.core.api.model.request;

import com.syvitia.im.core.api.model.base.JniRequest;

public class VoipCancelInviteReq extends JniRequest {
    public long RoomId;
    public String RoomKey;
    public String ToUserName;
    public int InviteType;		    /* 1 视频 0 语音 */
}
