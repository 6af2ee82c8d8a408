/*
 * A contact row that can be passed through a Parcel. The factory builds a friend-type row from a
 * Friend, taking its name from FriendSettingUtils.getRemarkOrDefault with the friend's nickname as
 * the fallback. writeToParcel and the Parcel constructor must keep their fields in the same order.
 */
package com.syvitia.android.linkmessenger.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.module.chat.helper.FriendSettingUtils;

public class PhoneFriendParcelable implements android.os.Parcelable {
	/**
	 * The values for contactType: friend, recommended friend, or address-book contact.
	 */
	public static final int CONTACT_TYPE_FRIEND   = 0;//好友
	public static final int CONTACT_TYPE_RECOMMEND= 1;//推荐好友
	public static final int CONTACT_TYPE_PHONE    = 2;//通讯录好友
	
	public int contactType;
	public String userName;
	public String recommendUserName;
	public String nickName;
	public int sex;
	public String pcSmallImgUrl;


	public static PhoneFriendParcelable getPhoneFriendSerializable(Friend friend){
		PhoneFriendParcelable phoneFriendSerializable = new PhoneFriendParcelable();
		// recommendUserName stays null for rows built from a Friend.
		phoneFriendSerializable.contactType = PhoneFriendParcelable.CONTACT_TYPE_FRIEND;
		phoneFriendSerializable.userName = friend.getUserName();
		String nickname = FriendSettingUtils.getRemarkOrDefault(friend, friend.getNickName());
		phoneFriendSerializable.nickName=nickname;
		phoneFriendSerializable.sex = friend.getSex();
		phoneFriendSerializable.pcSmallImgUrl = friend.getPcSmallImgUrl();
		return phoneFriendSerializable;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the reads in the Parcel constructor; if a field is added to
		// only one side, or out of step, every later value is read into the wrong field.
		dest.writeInt(this.contactType);
		dest.writeString(this.userName);
		dest.writeString(this.recommendUserName);
		dest.writeString(this.nickName);
		dest.writeInt(this.sex);
		dest.writeString(this.pcSmallImgUrl);
	}

	public PhoneFriendParcelable() {
	}

	/**
	 * Reads fields in exactly the order writeToParcel wrote them.
	 */
	protected PhoneFriendParcelable(Parcel in) {
		this.contactType = in.readInt();
		this.userName = in.readString();
		this.recommendUserName = in.readString();
		this.nickName = in.readString();
		this.sex = in.readInt();
		this.pcSmallImgUrl = in.readString();
	}

	/**
	 * Android uses this creator to rebuild instances and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<PhoneFriendParcelable> CREATOR = new Parcelable.Creator<PhoneFriendParcelable>() {
		@Override
		public PhoneFriendParcelable createFromParcel(Parcel source) {
			return new PhoneFriendParcelable(source);
		}

		@Override
		public PhoneFriendParcelable[] newArray(int size) {
			return new PhoneFriendParcelable[size];
		}
	};
}
