/*
 * Plain record of numeric fields, including sequence and key values, plus a member list that
 * addNewMemberList appends to; iCount is not checked against the list.
 */
package com.syvitia.android.im.msg;

import java.util.ArrayList;

/**
 * 群成员结构
 */
public class GroupMemberItem {
	public long							iRoomId;
	public long							iFlag;
	public long							iMaxMemberSeq;
	public long							iCurMemberKey;
	public long							iCount;
	public int							iResetFlag;				// 是否全部重拉
	public int							roomType;
	public ArrayList<SimpleChatRoomMember>	memberList	= new ArrayList<SimpleChatRoomMember>();

	public void addNewMemberList(SimpleChatRoomMember member) {
		memberList.add(member);
	}
}
