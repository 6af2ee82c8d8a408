/*
 * Holds the room ID, room key and new room type from reply 10600306.
 */
package com.syvitia.im.core.api.model.response;

import com.syvitia.im.core.api.model.base.JniResponse;

//音视频会话操作
//10600306
public class ModVoipRoomResp extends JniResponse {
	public long RoomId;
	public String RoomKey;
	public int NewRoomType;
}
