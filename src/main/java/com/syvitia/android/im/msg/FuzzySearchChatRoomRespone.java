/*
 * Response holder with a key string, search type, flag, skip and hit counters, and a room list
 * appended by addChatRoomList.
 */
package com.syvitia.android.im.msg;

import java.util.ArrayList;

public class FuzzySearchChatRoomRespone extends BaseResponse {
	public String						strKey;
	public int							iSearchType;
	public int							iFlag;
	public int							iNextSkip;
	public int							iSkipCount;
	public int							iHitCount;
	public ArrayList<ChatRoom>	chatRoomList	= new ArrayList<ChatRoom>();

	public void addChatRoomList(ChatRoom chatRoom) {
		chatRoomList.add(chatRoom);
	}

}
