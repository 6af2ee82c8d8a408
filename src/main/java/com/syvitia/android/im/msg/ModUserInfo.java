/*
 * Plain field holder with no behavior; NewSyncData carries these in modUserInfoList, and every
 * field starts at 0 or null until filled, whether or not iBitFlag marks it.
 */
package com.syvitia.android.im.msg;

/**
 * A user's own profile as the server holds it. iBitFlag tells which fields a modification carries.
 */
public class ModUserInfo {
	public long		iBitFlag;
	public String	tUserName;
	public String	tNickName;
	public String	tBindEmail;
	public String	tBindMobile;
	public int		iSex;
	public long		iAge;
	/**
	 * The birth date is split over iYear, iMonth and iDay, and iAge is held apart from them;
	 * nothing here keeps the two in agreement.
	 */
	public int		iYear;
	public int		iMonth;
	public int		iDay;
	public String	pcCity;
	public String	pcProvince;
	public String	pcCountry;
	public String	pcSignature;
	public String	pcLanguage;
	public String	pcLinkId;
	public String	pcHeadImgMD5;
	public String	pcOrgHeadImgUrl;
	public String	pcBigHeadImgUrl;
	public String	pcSmallHeadImgUrl;
	public String	pcCoverImgMD5;
	public String	pcOrgCoverImgUrl;
	public String	pcBigCoverImgUrl;
	public String	pcVoiceUrl;
	public String	tVKUid;
	public long		llFBUserID;
	public int		cRegType;
	public long		iStatus;
	public long		iSwitchStatus;
	public int		iNightModeBegin;
	public int		iNightModeEnd;
}
