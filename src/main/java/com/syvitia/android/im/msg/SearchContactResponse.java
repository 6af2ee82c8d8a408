/*
 * Search reply: the searched name, hit and skip counts, and found users in contactList, created
 * empty.
 */
package com.syvitia.android.im.msg;

import java.util.ArrayList;

public class SearchContactResponse extends BaseResponse {
	public String					strName;
	public int						iHitCount;
	public int						iSkipCount;
	public ArrayList<SearchContact>	contactList	= new ArrayList<SearchContact>();
}
