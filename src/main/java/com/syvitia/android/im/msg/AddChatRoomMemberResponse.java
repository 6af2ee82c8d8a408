/*
 * Response holder for a room ID, a member cap and a member list that addMemberList appends to in
 * arrival order.
 */
package com.syvitia.android.im.msg;

import java.util.ArrayList;

public class AddChatRoomMemberResponse extends BaseResponse {
	public String						strRoomID;
	public int							iMaxMemberCount;
	public ArrayList<ChatRoomMember>	memberList	= new ArrayList<ChatRoomMember>();

	public void addMemberList(ChatRoomMember member) {
		memberList.add(member);
	}
}
