/*
 * Moment sync reply: nType and nKey as delivered, plus moments and comment or like groups in two
 * lists created empty.
 */
package com.syvitia.android.im.msg;

import java.util.ArrayList;

public class SNSSync extends BaseResponse {
	public int							nType;
	public long							nKey;
	public ArrayList<SNSObject>			ptObjectList_SNSObject		= new ArrayList<SNSObject>();
	public ArrayList<SNSActionGroup>	ptObjectList_ActionGroup	= new ArrayList<SNSActionGroup>();
}
