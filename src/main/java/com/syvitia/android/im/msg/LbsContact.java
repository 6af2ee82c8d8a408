/*
 * Plain record for one contact entry: names, sex, signature, a split birth date, location strings,
 * a distance, a time string and image fields.
 */
package com.syvitia.android.im.msg;

/**
 * LBS信息<BR>
 */
public class LbsContact {
	public String	strUserName;
	public String	strNickName;
	public int		iSex;
	public String	strSignature;
	public int		iBirthYear;
	public int		iBirthMonth;
	public int		iBirthDay;
	public String	strCountry;
	public String	strProvince;
	public String	strCity;
	public long		iDistance;
	public String	strLbsTime;
	public String	pcSmallImgUrl;
	public String	pcHeadImgMd5;
	
	public int		iNeedVerify;
}
