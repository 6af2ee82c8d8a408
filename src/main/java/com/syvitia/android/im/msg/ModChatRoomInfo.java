/*
 * Plain record of room name, topic, verify, visibility, location and type fields; nothing here
 * validates them.
 */
package com.syvitia.android.im.msg;

public class ModChatRoomInfo {
	public String strRoomId;
	public String strChatRoomName;
	public String strChatRoomTopic;
	public int iNeedVerify;
	public int iOpenTo;
	public String strProvince;
	public String strCity;
	public String strCountry;
	public int iModifyType;
	public int iStatus;
	public String strExtend;	// 用于存放diy字段
	public String strAddr;
	public String strCountryCode;  
    public int iChatRoomType;


}
