/*
 * Field-only holder: return code, error text, URL, thumbnail URL, strllId, client media id and
 * original URL.
 */
package com.syvitia.im.core.module.sns.model;

public class SNSUploadBean {
	public   int iRet;
	public   String strErrMsg;	 
	public   String strUrl;
	public   String strThumbUrl;	 
	public   String strllId;


	public String clientMediaID;
	public String strOrgUrl;
}
