/*
 * Response holder with paging and roaming counters plus two independent lists, contacts and rooms,
 * each appended to by its own add method.
 */
package com.syvitia.android.im.msg;

import java.util.ArrayList;

/**
 * 附近人相关数据
 */
public class LbsResponse extends BaseResponse {
	public int						iSerIndex;
	public int						iSkipCount;
	public int						iFlushTime;
	public int						iRoamTimesLeft;
	public int						iRoamTimesLimit;
	public int						iRoamSecondsLeft;
	public ArrayList<LbsContact>	lbsContactList		= new ArrayList<LbsContact>();
	/**
	 * Separate from the contact list, so either may stay empty on its own.
	 */
	public ArrayList<ChatRoom>		lbsChatRoomList		= new ArrayList<ChatRoom>();

	public void addLbsContactList(LbsContact lbsContact) {
		lbsContactList.add(lbsContact);
	}

	public void addLbsChatRoomList(ChatRoom chatRoom) {
		lbsChatRoomList.add(chatRoom);
	}

}
