/*
 * Response holder with an int array left null until assigned and a contact list appended by
 * addModContactList.
 */
package com.syvitia.android.im.msg;

import java.util.ArrayList;

public class GetContactResponse extends BaseResponse {

	public int[]							szIRet;
	public ArrayList<ModContact>	modContactList	= new ArrayList<ModContact>();

	public void addModContactList(ModContact modContact) {
		modContactList.add(modContact);
	}
}
