/*
 * Shut-down reply, 10600304: the room ID and room key.
 */
package com.syvitia.im.core.api.model.response;

import com.syvitia.im.core.api.model.base.JniResponse;

//音频通话，关闭或完成会话
//10600304
public class VoipShutDownResp extends JniResponse {
	public long RoomId;
	public String RoomKey;
}
