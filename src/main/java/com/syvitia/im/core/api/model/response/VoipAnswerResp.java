/*
 * Answer reply, 10600303: room ID and key, answer and room types, and UId.
 */
package com.syvitia.im.core.api.model.response;

import com.syvitia.im.core.api.model.base.JniResponse;

//音视频，接听操作
//10600303
public class VoipAnswerResp extends JniResponse {
	public long RoomId;
	public String RoomKey;
	public int AnswerType;
	public int RoomType;
	public int UId;
}
