/*
 * JniResponse subclass naming a sender and a receiver by user name, plus a first and a last
 * message id.
 */
package com.syvitia.im.core.module.chat.model;

import com.syvitia.im.core.api.model.base.JniResponse;

public class MsgReceipt extends JniResponse {
	public String     fromUserName;			// 用户名
	public String     toUserName;
	public int		  BeginMsgId;
	public int		  EndMsgId;
}
