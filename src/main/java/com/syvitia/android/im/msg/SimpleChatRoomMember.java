/*
 * Plain holder with no behavior; iFlag and iModType are kept as the native side sets them, and the
 * birth date is split into three ints.
 */
package com.syvitia.android.im.msg;

/**
 * A group member as a member sync delivers it.
 */
public class SimpleChatRoomMember {
	public String	tUserName;
	public String	tNickName;
	public int		iSex;
	public int		iYear;
	public int		iMonth;
	public int		iDay;
	public String	pcCity;
	public String	pcSmallImgUrl;
	public int		iFlag;
	public int		iModType;
}
