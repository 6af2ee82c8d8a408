/*
 * Response holder with index and skip counters and a room list appended by addLbsChatRoomList.
 */
package com.syvitia.android.im.msg;

import java.util.ArrayList;

public class LbsChatRoomResponse extends BaseResponse {

	public int					iSerIndex;
	public int					iSkipCount;
	public ArrayList<ChatRoom>	lbsChatRoomList	= new ArrayList<ChatRoom>();

	public void addLbsChatRoomList(ChatRoom chatRoom) {
		lbsChatRoomList.add(chatRoom);
	}

}
