/*
 * Plain holder with no behavior: every list is created empty at construction, so a reader can
 * iterate without null checks unless something reassigns one of these public fields. iContinueFlag
 * and nOpt are kept as the native side sets them; nothing here interprets either.
 */
package com.syvitia.android.im.msg;

import java.util.ArrayList;

/**
 * What a real-time sync brings: the same lists as an init, and nOpt, the kind of sync.
 */
public class NewSyncData extends BaseResponse {
	public int							iContinueFlag;
	public int							nOpt;
	public ArrayList<SyncKey>			syncKeyList		= new ArrayList<SyncKey>();
	public ArrayList<AddMsg>			addMsgList		= new ArrayList<AddMsg>();
	public ArrayList<ModContact>		modContactList	= new ArrayList<ModContact>();
	public ArrayList<String>			delContactList	= new ArrayList<String>();
	public ArrayList<ModUserInfo>		modUserInfoList	= new ArrayList<ModUserInfo>();
	public ArrayList<MsgAuthorAccount>	MsgAuthorList	= new ArrayList<MsgAuthorAccount>();
	public ArrayList<ModGroupInfo>		modGrouplist	= new ArrayList<ModGroupInfo>();
}
