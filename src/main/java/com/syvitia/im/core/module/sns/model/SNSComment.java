/*
 * Field-only holder: client message id, moment id, type, return code, error text and an SNSObject.
 */
package com.syvitia.im.core.module.sns.model;

import com.syvitia.android.im.msg.SNSObject;

public class SNSComment {
	public   String strClientMsgId;
	public   String strMomentId;
	public   int iType;
	public	 int iRet;
	public   String strErrMsg;   
	public   SNSObject snsObject;
}
