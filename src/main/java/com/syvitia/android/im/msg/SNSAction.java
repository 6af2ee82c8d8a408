/*
 * Holds one action record with ids, a time, sender and receiver names, content and two name lists
 * that are filled one entry at a time.
 */
package com.syvitia.android.im.msg;

import java.util.ArrayList;

public class SNSAction {
	public int iCommentId;				
	public long iCreateTime;	
	
	public String pcFromUsername;				
	public String pcFromNickname;					
	public String pcToUsername;				
	public String pcToNickname;					
	
	public int iSource;					
	public int cIsNotRichText;				
	public int iType;
	public String pcContent;					
	public int iSex;							
	public int iAge;							
	public int iReplyCommentId;
	
	/**
	 * Filled separately from ptWithNickNameList, so nothing keeps the two lists the same length or
	 * aligned by index.
	 */
	public ArrayList<String> ptWithUserList = new ArrayList<String>();
	public ArrayList<String> ptWithNickNameList = new ArrayList<String>();	
	
	public void addWithUserList(String withUsername) {
		ptWithUserList.add(withUsername);
	}
	
	public void addWithNickNameList(String nickname) {
		ptWithNickNameList.add(nickname);
	}

}
