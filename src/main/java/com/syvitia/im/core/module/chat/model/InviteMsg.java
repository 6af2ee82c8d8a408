/*
 * Plain record of an invitation: its text, the sender's nickname and user name, and a count.
 */
package com.syvitia.im.core.module.chat.model;

public class InviteMsg {
	public String      content;
	public String      nickname;
	public String      username;
	public int         score;                      /* 有效验证次数 */
}
