/*
 * Same shape as the like-list response: a private list filled by addCharmSee and exposed, not
 * copied, by getCharmSeeList.
 */
package com.syvitia.android.im.msg;

import java.util.ArrayList;

public class GetCharmSee extends BaseResponse{
	public  int iNewAddSeeCount;
	public int iOpType;
	public	int	iSeeCount;
	private ArrayList<CharmSeeInfo> arrVisitor = new ArrayList<CharmSeeInfo>();
	public void addCharmSee(CharmSeeInfo charmSeeInfo){
		arrVisitor.add(charmSeeInfo);
	}
	public ArrayList<CharmSeeInfo> getCharmSeeList(){
		return arrVisitor;
	}
}
