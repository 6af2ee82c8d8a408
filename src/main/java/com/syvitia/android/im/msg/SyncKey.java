/*
 * Holds three int fields, iCmdId, iCurrKey and iMaxKey, and has no logic.
 */
package com.syvitia.android.im.msg;

public class SyncKey {
	public int iCmdId;
	public int iCurrKey;
	public int iMaxKey;
}
