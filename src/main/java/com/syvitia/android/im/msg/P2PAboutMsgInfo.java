/*
 * Pairs a return code with the client message id it answers; no behavior.
 */
package com.syvitia.android.im.msg;

/**
 * The result for one message of a P2P status batch.
 */
public class P2PAboutMsgInfo {
	public int		iRet;
	public String	clientMsgId;
}
