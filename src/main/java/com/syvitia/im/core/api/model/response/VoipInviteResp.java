/*
 * Invite reply, 10600301: room ID, invite time and room key, plus a user count beside per-member
 * results; the count and the results are not cross-checked.
 */
package com.syvitia.im.core.api.model.response;

import com.syvitia.im.core.api.model.VoipMemberItemRet;
import com.syvitia.im.core.api.model.base.JniResponse;

//音视频通话,边开会话，邀请，修改
//10600301
public class VoipInviteResp extends JniResponse {
	public long RoomId;
	public long InviteTime;
	public String RoomKey;
	public int UserCount;
	public VoipMemberItemRet[] UserList;
}
