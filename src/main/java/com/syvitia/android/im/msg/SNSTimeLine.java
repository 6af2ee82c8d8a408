/*
 * Timeline page reply: moments in ptObjectList, created empty, with strReqMaxId and
 * iNewRequestTime as delivered.
 */
package com.syvitia.android.im.msg;

import java.util.ArrayList;

public class SNSTimeLine extends BaseResponse {
	public String				strReqMaxId;
	public long					iNewRequestTime;
	public ArrayList<SNSObject>	ptObjectList	= new ArrayList<SNSObject>();
}
