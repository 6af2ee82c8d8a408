/*
 * Holds the room ID from the temporary-group quit reply, 10600115.
 */
package com.syvitia.im.core.api.model.response;

import com.syvitia.im.core.api.model.base.JniResponse;

//退出临时群组
//10600115
public class QuitTempGroupResponse extends JniResponse {
	public long ChatRoomId;
}
