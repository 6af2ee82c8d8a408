/*
 * Mutable record of a room's attributes, with member and photo lists that start empty and grow
 * only through the two add methods or direct access to the public fields. Nothing here checks
 * counts against the lists, so iMemberCount or iPhotoCount can differ from the sizes of memberList
 * and photoList.
 */
package com.syvitia.android.im.msg;

import java.util.ArrayList;

public class ChatRoom {
	public String						strRoomID;
	public String						strRoomName;
	public String						strBigHeadImgUrl;
	public String						strHeadImgMd5;
	public int							iOwner;								// 群主ID
	public int							iOpenTo;
	public int							iStatus;
	public String						strCreatorName;
	public int							iSeq;
	public String						strIntroduce;						// 描述
	public int							iMaxMemberCount;
	public int							iMemberCount;
	public int							iType;
	public long							iMaxMemberSeq;						// 群成员seq
	public int							iLev;								// 聊天室等级
	public double						mLatitude;
	public double						mLongitude;
	public String						strAddr;							// 地址
	public long							iPhotoFlag;
	public int							iPhotoCount;
	public long							iPhotoCreateTime;
	public long							iPhotoUpdateTime;
	public int							iDistance;
	public long							iActiveTime;
	public int							iActiveness;
	public long							iUpdateTime;
	public long							iCreateTime;
	public long							iJoinTime;							// 进聊天室的时间
	public String						strOrgHeadImgUrl;
	public int							iOwnerIDC;
	public boolean						isNeedVerify;
	public int							iMaxAdminCount;
	public int							iFriendCount;						// 已是好友数量
	public int							iNextActiveness;					// 升级到一下级，还需要活跃度值
	public String						strProvince;
	public String						strCity;
	public String						strCountry;
	public long                         iShareFileCount;                    //共享文件个数
	public long                         iShareFileSizeLimit;                //共享文件大小上限
	public long                         iShareFileTotalSize;                //文件共享总大小

	/**
	 * Initialized eagerly so add calls never hit a null list; a caller that replaces the field
	 * must supply a non-null list itself.
	 */
	public ArrayList<ChatRoomMember>	memberList	= new ArrayList<ChatRoomMember>();
	public ArrayList<ChatRoomPhoto>		photoList	= new ArrayList<ChatRoomPhoto>();
	public String pcSmallImgUrl;

	/**
	 * Appends without deduplication; adding the same member twice keeps both entries.
	 */
	public void addMemberList(ChatRoomMember member) {
		memberList.add(member);
	}

	public void addPhotoList(ChatRoomPhoto photo) {
		photoList.add(photo);
	}

}
