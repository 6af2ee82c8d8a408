/*
 * Public-field holder for one user's video chat status; sex is an Integer, so it can be null.
 */
package com.syvitia.android.linkmessenger.model;

public class ChatVideoStatusBean {
	public int uid;
	public String nickName;
	public String userName;
	public Integer sex;
	public String pcSmallImgUrl;
	public int status;

	public int sequence;
}
