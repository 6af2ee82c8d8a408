/*
 * Batch reply whose per-message results sit in mList, created empty at construction.
 */
package com.syvitia.android.im.msg;

import java.util.ArrayList;

public class P2PAboutMsgResponse extends BaseResponse {
	public ArrayList<P2PAboutMsgInfo>	mList	= new ArrayList<P2PAboutMsgInfo>();
}
