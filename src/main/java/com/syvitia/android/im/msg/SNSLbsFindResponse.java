/*
 * Extends BaseResponse with paging counters and a list of SNSObject entries that addSNSobjet
 * appends in call order.
 */
package com.syvitia.android.im.msg;

import java.util.ArrayList;

public class SNSLbsFindResponse extends BaseResponse {
	public int iNextSkip;
	public int iFlushTime;
	public int iSkip;
	public int iTake;
	
	public ArrayList<SNSObject> ptObjectList = new ArrayList<SNSObject>();

	public void addSNSobjet(SNSObject objet) {
		ptObjectList.add(objet);
	}
}
