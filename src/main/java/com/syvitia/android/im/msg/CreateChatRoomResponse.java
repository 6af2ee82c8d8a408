/*
 * Response holder describing a newly created room: identity, type, member cap, verify flag, image
 * and text fields, and a member list filled by addMemberList.
 */
package com.syvitia.android.im.msg;

import java.util.ArrayList;

public class CreateChatRoomResponse extends BaseResponse {

	public String						strRoomID;					// 房间ID
	public String						strRoomName;				// 房间名称
	public int							iType;						// 房间类型
	public int							iMaxMemberCount;			// 房间最大成员数
	public boolean						isNeedVerify;				// 是否需要验证
	public String						strBigHeadImgUrl;			// 大头像
	public String						strSmallHeadImgUrl;			// 小头像
	public String						strImgSavePath;				// 图片保存路径
	public String						strIntroduce;				// 房间简介
	public String						strQuanPin;					// 房间全拼
	public String						strAddr;					// 地址
	public String						strPYInitial;				// 房间名称首字母简拼
	public int							iOpenTo;					// 允许搜索房间的模式
	/**
	 * Starts empty rather than null, so addMemberList can be called straight away; entries keep
	 * insertion order.
	 */
	public ArrayList<ChatRoomMember>	memberList	= new ArrayList<ChatRoomMember>();

	public void addMemberList(ChatRoomMember member) {
		memberList.add(member);
	}
}
