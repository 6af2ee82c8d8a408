/*
 * Extends BaseResponse with a string id and one SNSObject.
 */
package com.syvitia.android.im.msg;

public class SnsObjectDetail extends BaseResponse {
	public String strId;							
	public SNSObject sns;		
}
