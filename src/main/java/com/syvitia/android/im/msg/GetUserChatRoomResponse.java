/*
 * Response holder for a user name and a room list that addChatRoomList appends to.
 */
package com.syvitia.android.im.msg;

import java.util.ArrayList;

public class GetUserChatRoomResponse extends BaseResponse {

	public String						strUserName;
	public ArrayList<ChatRoom>	chatRoomList	= new ArrayList<ChatRoom>();

	public void addChatRoomList(ChatRoom chatRoom) {
		chatRoomList.add(chatRoom);
	}

}
