/*
 * Plain holder for one visitor entry: name, image and distance strings, a birth date split into
 * year, month and day ints, and several flags.
 */
package com.syvitia.android.im.msg;

public class CharmSeeInfo {
	public int iSex;
	public String pcUserName;
	public String pcNickName;
	public String pcDistance;
	public String pcHeadImgMd5;
	public int iCharmValue;
	public String pcHeadImgUrl;
	public int iYear;
	public int iMonth;
	public int iDay;
	public long iIsMultiLike;
	public long iSeeTime;
	public String pcTime;
	public int iIsMultiSee;
	public int iIsFriend;
	public int iIsMutualGroup;
}
