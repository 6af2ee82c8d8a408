/*
 * Holds the room ID, member cap and inviter name from the QR-code join reply, 10600095.
 */
package com.syvitia.im.core.api.model.response;

import com.syvitia.im.core.api.model.base.JniResponse;

//通过二维码进入群组
//10600095
public class EnterGroupByQrcodeResponse extends JniResponse {
	public long ChatRoomId;
	public int MaxMemberCount;
	public String InviteUserName;
}
