/*
 * Plain mutable record for one room member: name strings, a birth date split into three ints,
 * location strings, timestamps and status ints.
 */
package com.syvitia.android.im.msg;

public class ChatRoomMember {
	public String	strMemberName;
	public String	strNickName;
	public String	strDisplayName;
	public int		iSex;
	public int		iBirthYear;
	public int		iBirthMonth;
	public int		iBirthDay;
	public String	tSmallHeadImgUrl;
	public String	strQuanPin;
	public String	strPYInitial;
	public String	strSignature;
	public long		iJoinTime; // 是秒
	public String	strProvince;
	public String	strCity;
	public String	strCountry;
	public int		iVerifyFlag;
	public int		iLevel;
	public long iLastTalkTime;
	/**
	 * Declared int while the other time fields are long, so it cannot hold the same range of
	 * values.
	 */
	public int forbidTalkTime;
	public int iMemberFlag;
	public int iMemberStatus;
	public String pcSmallImgUrl;
	public String tMemberLinkId;

}
