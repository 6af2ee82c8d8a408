/*
 * One search result that wraps one source object chosen by its constructor: a Friend, a
 * PossibleFriend, a GroupInfo or a GroupMemberInfo, together with display strings. The person
 * getters look at friend first and then possfriend, so results built from a group or group member
 * give -1 for sex and null for the rest.
 */
package com.syvitia.android.linkmessenger.model;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.GroupInfo;
import com.syvitia.im.core.dao.model.GroupMemberInfo;
import com.syvitia.im.core.dao.model.PossibleFriend;

public class SearchBean {

	public String headString;
	public SpannableString displayNameBySearch;
	public SpannableStringBuilder filterdString;
	public boolean isFirstPosition;
	public String secondString;
	public Friend friend;
	public PossibleFriend possfriend;
	public GroupInfo groupInfo;
	public GroupMemberInfo groupMemberInfo;
	public boolean isSelected;
	public String inviteAvatarUrl;

	/**
	 * Example: a bean built from a GroupInfo has neither friend nor possfriend, so this returns
	 * -1.
	 */
	public int getSex() {
		if (null != friend) {
			return friend.getSex();
		} else if (null != possfriend) {
			return possfriend.getSex();
		}
		return -1;
	}

	public String getUserName() {
		if (null != friend) {
			return friend.getUserName();
		} else if (null != possfriend) {
			return possfriend.getUserName();
		}
		return null;
	}

	public String getNickName() {
		if (null != friend) {
			return friend.getNickName();
		} else if (null != possfriend) {
			return possfriend.getNickName();
		}
		return null;
	}

	public String getAvatarUrl() {
		if (null != friend) {
			return friend.getPcSmallImgUrl();
		} else if (null != possfriend) {
			return possfriend.getPcSmallImgUrl();
		}
		return null;
	}

	/**
	 * Each constructor sets only its own source field and leaves the other three null.
	 */
	public SearchBean(Friend friend) {
		super();
		this.friend = friend;
	}

	public SearchBean(PossibleFriend possfriend) {
		super();
		this.possfriend = possfriend;
	}

	public SearchBean(GroupInfo groupInfo) {
		super();
		this.groupInfo = groupInfo;
	}

	public SearchBean(GroupMemberInfo groupMemberInfo) {
		super();
		this.groupMemberInfo = groupMemberInfo;
	}
}
