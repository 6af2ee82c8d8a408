/*
 * Holds a group's details as public fields that other code sets and reads; it has no logic.
 */
package com.syvitia.android.im.msg;

public class ModGroupInfo {
	
	public long iBitMask;
	
	public long iBitVal;
	
	/**
	 * Declared long, while ModContact's iContactType is an int, so copying between them needs a
	 * cast.
	 */
	public long iContactType;
	
	public String tUserName;
	
	public String tPYInitial;
	
	public String tQuanPin;
	
	public String tGroupName;
	
	public String pcHeadImgMd5;
	
	public String pcCoverImgMD5;
	
	public float fLongitude;
	
	public float fLatitude;
	
	public String pcAddress;
	
	public long iJoinTime;
	
	public long iMaxMemberCount;
	
	public long iMaxAdminCount;
	
	public long iMemberMaxSeq;
	
	public long iRoomMemberCount;

	public long iVerifyFlag;
	
	public int iType;
	
	public String pcSmallImgUrl;
	
	public int iStatus;
	
	public long iLevel;
	
	public String tTopic;
	
	public String pcChatRoomOwner;
	
	public int iOpenTo;
	
}
