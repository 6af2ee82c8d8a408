/*
 * Plain holder with public fields and no behavior; a caller fills what it needs before handing it
 * over, and every field but iMonitorFlag starts at 0 or null.
 */
package com.syvitia.android.im.msg;

/**
 * The header every request to the server carries; the native library keeps the one set last.
 */
public class BaseRequest {
	public int		iScene;
	public int		iUin;
	public byte[]	sSessionKey;
	public String	cDeviceID;
	public byte[]	sDeviceType;
	public int		iClientVersion;
	public String	strDownFrom;
	/**
	 * The only field set at construction: four longs, all zero until a caller sets them.
	 */
	public long[]	iMonitorFlag	= new long[4];
}
