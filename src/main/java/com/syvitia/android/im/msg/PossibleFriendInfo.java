/*
 * Plain holder whose getters return the public fields unchanged; pcHeadImgUrl and iFlag have no
 * getter and are read directly. SyncFriendResponse carries these in possibleFriendList, and every
 * field is 0 or null until filled.
 */
package com.syvitia.android.im.msg;

/**
 * A registered user matched from the phone book, Facebook or a link id (contact type 7, 9, 11).
 */
public class PossibleFriendInfo {
	public String	userName;
	public String	nickName;
	public String	pyInitial;
	public String	quanPin;
	public int		sex;
	public int		needVerify;
	public int		contactType;
	public String	thirdID;
	public String	pcHeadImgUrl;
	public int		iFlag;

	public String getUserName() {
		return userName;
	}

	public String getNickName() {
		return nickName;
	}

	public String getPYInitial() {
		return pyInitial;
	}

	public String getQuanPin() {
		return quanPin;
	}

	public int getSex() {
		return sex;
	}

	public int getNeedVerify() {
		return needVerify;
	}

	public int getContactType() {
		return contactType;
	}

	public String getThirdID() {
		return thirdID;
	}

	/**
	 * Returns the same thirdID field as getThirdID, so the two getters always agree.
	 */
	public String getPcThirdID() {
		return thirdID;
	}
}
