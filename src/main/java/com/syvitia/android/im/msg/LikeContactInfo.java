/*
 * Plain record for one like entry: name and image strings, a like time, a charm value, a split
 * birth date and friend flags.
 */
package com.syvitia.android.im.msg;

public class LikeContactInfo {
	 public String	pcUserName;
	 public String	pcNickName;
	 public int		iSex;
	 public long		iLikeTime;
	 public String	pcHeadImgUrl;
	 public String	pcHeadImgMd5;
	 public int		iCharmValue;
	 public String	pcDistance;
	 public int		iYear;
	 public	int		iMonth;
	 public int		iDay;
	 public long		iIsMultiLike;
	 public String	pcTime;
	 public int		iIsFriend;
	 public int		iIsMutualGroup;
}
