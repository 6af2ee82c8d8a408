/*
 * Response holder whose only field, a position list, grows through addFriendPositionList.
 */
package com.syvitia.android.im.msg;

import java.util.ArrayList;

public class FriendPositionResponse extends BaseResponse {
	public ArrayList<FriendPosition>	fpList	= new ArrayList<FriendPosition>();

	public void addFriendPositionList(FriendPosition fp) {
		fpList.add(fp);
	}
}
