/*
 * Extends BaseResponse with a user name, an opcode and a list of UserResultInfo entries that
 * addUserResultList appends.
 */
package com.syvitia.android.im.msg;

import java.util.ArrayList;

public class VerifyUserResponse extends  BaseResponse{
	public String strUserName;
	public int iOpcode;
	
	public ArrayList<UserResultInfo> userResultList = new ArrayList<UserResultInfo>();
	
	public void addUserResultList(UserResultInfo model) {
		userResultList.add(model);
	}
	
}
