/*
 * Adds to BaseResponse the forwarded copy's client id, content, creation time and message id.
 */
package com.syvitia.android.im.msg;

/**
 * The outcome of forwarding a stored message to another user.
 */
public class RelayMsgResponse extends BaseResponse {
	public String	strClientMsgId;
	public String	strMsgContent;
	public long		iCreateTime;
	public int		iMsgId;
}
