/*
 * Aggregates several result lists from one response, each created empty so the matching add method
 * can append to it at once. Every add method appends to exactly one list in arrival order, and a
 * few scalar fields sit alongside.
 */
package com.syvitia.android.im.msg;

import java.util.ArrayList;

public class InitResponse extends BaseResponse {
	public int							iContinueFlag;
	public int							iSelectBitmap;
	public long							iScene;
	public ArrayList<SyncKey>			syncKeyList		= new ArrayList<SyncKey>();
	public ArrayList<AddMsg>			addMsgList		= new ArrayList<AddMsg>();
	public ArrayList<ModContact>		modContactList	= new ArrayList<ModContact>();
	public ArrayList<String>			delContactList	= new ArrayList<String>();
	public ArrayList<ModUserInfo>		modUserInfoList	= new ArrayList<ModUserInfo>();
	/**
	 * The field name starts with a capital letter; it is filled by addMsgAuthor.
	 */
	public ArrayList<MsgAuthorAccount>	MsgAuthorList	= new ArrayList<MsgAuthorAccount>();
	public ArrayList<ModGroupInfo>		modGrouplist = new ArrayList<ModGroupInfo>();
	public int iRatio;

	public void addSyncKeyList(SyncKey syncKey) {
		syncKeyList.add(syncKey);
	}

	public void addAddMsgList(AddMsg addMsg) {
		addMsgList.add(addMsg);
	}

	public void addModContactList(ModContact modContact) {
		modContactList.add(modContact);
	}

	/**
	 * Takes plain user name strings, unlike the other add methods, which take record objects.
	 */
	public void addDelContactList(String userName) {
		delContactList.add(userName);
	}

	public void addModUserInfoList(ModUserInfo modUserInfo) {
		modUserInfoList.add(modUserInfo);
	}

	public void addMsgAuthor(MsgAuthorAccount msgAuthor) {
		MsgAuthorList.add(msgAuthor);
	}
	public void addModGroup(ModGroupInfo modGroup){
		modGrouplist.add(modGroup);
	}
}
