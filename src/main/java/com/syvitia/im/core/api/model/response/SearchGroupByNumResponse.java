/*
 * Search-by-number reply, 10600113: room ID, member cap, member count and member array; the count
 * and the array are not cross-checked.
 */
package com.syvitia.im.core.api.model.response;

import com.syvitia.im.core.api.model.MemberResp;
import com.syvitia.im.core.api.model.base.JniResponse;

//通过群号获取群信息
//10600113
public class SearchGroupByNumResponse extends JniResponse {
	public long ChatRoomId;
	public int MaxMemberCount;
	public int MemberCount;
	public MemberResp[] MemberList;
}
