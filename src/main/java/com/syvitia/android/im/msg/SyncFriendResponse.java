/*
 * Wraps matched users in possibleFriendList, which starts empty rather than null.
 */
package com.syvitia.android.im.msg;

import java.util.ArrayList;

public class SyncFriendResponse extends BaseResponse {
	public ArrayList<PossibleFriendInfo>	possibleFriendList	= new ArrayList<PossibleFriendInfo>();
}
