/*
 * Friend-update reply, 10600099: a count and per-friend results, which are not checked against
 * each other.
 */
package com.syvitia.im.core.api.model.response;

import com.syvitia.im.core.api.model.FriendOptRet;
import com.syvitia.im.core.api.model.base.JniResponse;

//更新好友关系
//10600099
public class UpdateFriendResponse extends JniResponse {
	public int Count;
	public FriendOptRet[] FriendList;
}
