/*
 * Keeps its list private, but getLikeList returns the live list itself, so changes made through it
 * reach this object.
 */
package com.syvitia.android.im.msg;

import java.util.ArrayList;

public class GetCharmListRespone extends BaseResponse{
	public int iNewAddLikeCount;
	public int iLikeCount;
	public int iOpType;
	private ArrayList<LikeContactInfo> pLikeList = new ArrayList<LikeContactInfo>();
	public void addLikeInfo(LikeContactInfo info){
		pLikeList.add(info);
	}
	public ArrayList<LikeContactInfo> getLikeList(){
		return pLikeList;
	}
}
