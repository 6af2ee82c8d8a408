/*
 * Response holder shaped like the room creation one but keyed by a group ID, with no type or
 * verify fields.
 */
package com.syvitia.android.im.msg;

import java.util.ArrayList;

public class CreateGroupResponse extends BaseResponse {

	public String						strGroupID;			// 群ID
	public int							iMaxMemberCount;	// 群最大成员人数
	public String						strBigHeadImgUrl;
	public String						strSmallHeadImgUrl;
	public String						strImgSavePath;
	public String						strIntroduce;
	public String						strQuanPin;
	public String						strPYInitial;
	public ArrayList<ChatRoomMember>	memberList	= new ArrayList<ChatRoomMember>();

	/**
	 * Appends as given, with no duplicate or null check.
	 */
	public void addMemberList(ChatRoomMember member) {
		memberList.add(member);
	}
}
