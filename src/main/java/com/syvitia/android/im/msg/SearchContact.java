/*
 * Plain holder with no behavior, carried in SearchContactResponse.contactList; the birth date
 * comes as three separate ints, and every field starts at 0 or null.
 */
package com.syvitia.android.im.msg;

/**
 * One user found by a search.
 */
public class SearchContact {
	public String	mUserName;
	public String	mSafeUserName;
	public String	mNickName;
	public String	mPYInitial;
	public String	mQuanPin;
	public int		mSex;
	public String	mCountry;
	public String	mCity;
	public String	mSignature;
	public int		iNeedVerify;
	public int		iBirthYear;
	public int		iBirthMonth;
	public int		iBirthDay;
	public String	pcSmallImgUrl;
	public String	pcHeadImgMd5;
}
