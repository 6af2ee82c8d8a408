/*
 * Cancel-invite reply, 10600302: room ID and key, plus the target user name.
 */
package com.syvitia.im.core.api.model.response;

import com.syvitia.im.core.api.model.base.JniResponse;

//音视频，取消邀请
//10600302
public class VoipCancelInviteResp extends JniResponse {
	public long RoomId;
	public String RoomKey;
	public String ToUserName;
}
