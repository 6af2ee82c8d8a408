/*
 * Extends BaseResponse with a user's counts and a list of SNSObject entries appended by
 * addSNSobjet.
 */
package com.syvitia.android.im.msg;

import java.util.ArrayList;

public class SNSUserPage extends BaseResponse {
	public String strUserName;				
	public String pcChatRoomBgImg;	
	public int iNewRequestTime;	
	public int iObjectCount;	
	public int iObjectTotalCount;
	/**
	 * Held as a String, unlike the int counts beside it.
	 */
	public String llMaxId;	

	public ArrayList<SNSObject> ptObjectList = new ArrayList<SNSObject>();
	
	public void addSNSobjet(SNSObject objet) {
		ptObjectList.add(objet);
	}
}
