/*
 * Subclasses add their payload fields beside these two; getErrMsg hands back strErrMsg as it was
 * set, which is null until something assigns it.
 */
package com.syvitia.android.im.msg;

/**
 * Base of every reply the native IM library hands back: a return code (0 is success) and the
 * error text that goes with it.
 */
public class BaseResponse {
	public int		nRetCode;
	public String	strErrMsg;

	public String getErrMsg() {
		return strErrMsg;
	}
}
