/*
 * Plain holder of seven int counters and flags, all defaulting to zero.
 */
package com.syvitia.android.im.msg;

public class CharmInfo {
	public int iCharmValue;
	public int iLikeCount;
	public int iIsLikedToday;
	public int iNewAddLikeCount;
	public int iHasNewLike;
	public int iSeeCount;
	public int iNewAddSeeCount;
}
