/*
 * Holds the room ID and member cap from the join-by-number reply, 10600112.
 */
package com.syvitia.im.core.api.model.response;

import com.syvitia.im.core.api.model.base.JniResponse;

//通过群号加入群组
//10600112
public class EnterGroupByNumResponse extends JniResponse {
	public long ChatRoomId;
	public int MaxMemberCount;
}
