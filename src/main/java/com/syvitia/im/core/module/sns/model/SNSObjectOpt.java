/*
 * Field-only holder: return code, client id, operation type, an id and a delete id.
 */
package com.syvitia.im.core.module.sns.model;

public class SNSObjectOpt {
	public   int iRet;
	public   String    pcClientId;
	public   int       iOpType;	
	public   String      strId;
	public   int       nDelId;
}
