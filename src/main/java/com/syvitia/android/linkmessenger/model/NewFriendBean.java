package com.syvitia.android.linkmessenger.model;

import com.syvitia.im.core.dao.model.PossibleFriend;
import com.syvitia.im.core.dao.model.RequestFriend;
import com.syvitia.im.core.dao.model.SayHello;

import java.util.Comparator;

public class NewFriendBean {
	/*
	 * sex	请求人性别
	 * headUrl	请求人头像
	 * nickName	请求人昵称
	 * signatureTxt	请求验证留言
	 */

	public String userName;
	public String nickName;
	public String signatureTxt;
	public int sex;
	public String headUrl;
	public int opercode;
	public long insertTime;
	public RequestFriend requestFriend;
	public PossibleFriend possibleFriend;
	/** Set when the row is a greeting from someone nearby rather than a friend request. */
	public SayHello mSayHello;
	/** True while the row is slid open to show its delete button. */
	public boolean isShowDelete;

	/**
	 * Sorts newer insertTime first. Equal times return 0.
	 */
	public static class NComparator implements Comparator<NewFriendBean> {
		@Override
		public int compare(NewFriendBean o1, NewFriendBean o2) {
			int result = Long.compare(o2.insertTime, o1.insertTime);
			return result;
		}
	}
}
