/*
 * Holds one contact's profile in public fields that other code sets and reads directly, with no
 * checks and no defaults beyond Java's zero and null; chat room members are gathered in memberList
 * through addMemberList.
 */
package com.syvitia.android.im.msg;

import java.util.ArrayList;

public class ModContact {

	public long iBitMask;
	
	public long iBitVal;
	
	public int iContactType;
	
	public String mNickName;
	
	public String mUserName;
	
	public String mSafeUserName;
	
	public String mRemark;
	
	public String tLinkId;

	public String strPhone;
	
	public String strHeadImgMd5;
		
	public int iSource;

	public String mNNPinyinFull;
	
	public String mNNPinyinINI;
	
	public String mRMPinyinFull;
	
	public String mRMPinyinINI;
	
	public int mSex;
	
	public int iBirthYear;

	public int iBirthMonth;

	public int iBirthDay;
	
	public String mCountry;
	
	public String mProvince;
	
	public String mCity;
	
	public float mLongitude;
	
	public float mLatitude;
	
	public String pcVKUid;
	
	public long llFBUserID;
	
	public long iIntentionFlag;

	public int iMaxMemberCount;

	public int iVerifyFlag;
	
	public long iAddTime;
	
	public long iJoinTime;
	
	public long iRingtones;
	
	public String mChatRoomOwner;
	
	public int iChatRoomType;
	
	public String pcSmallImgUrl;
	public String strCoverImgMd5;
	public long iFriendTimestamp;
	
	public String mSignature;
	
	/**
	 * Created empty, not null, so members can be appended at once; ArrayList keeps insertion order
	 * and accepts duplicates and nulls.
	 */
	public ArrayList<ChatRoomMember> memberList = new ArrayList<ChatRoomMember>();
	
	/**
	 * Appends without checking for duplicates.
	 */
	public void addMemberList(ChatRoomMember member) {
		memberList.add(member);
	}
}
