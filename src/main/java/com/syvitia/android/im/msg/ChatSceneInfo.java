/*
 * Plain field holder with no behavior; every field starts at its Java default, 0 or null, until
 * the native side fills it, and GetChatSceneListRespone carries these in infoList.
 */
package com.syvitia.android.im.msg;

/**
 * One chat background offered by the server.
 */
public class ChatSceneInfo {
	public int		ibsceneID;
	public String	pcName;
	public String	pcDepict;
	public String	pcURL_one;
	public String	pcURL_oneThumb;
	public int		iStatus;
	public int		iSource;
	public int		uType1;
	public int		uType2;
	public int		uType3;
	public int		uType4;
	public int		uType5;
	public int		uType6;
	public String	pcReserve;
	public int		iReserve;
	public long		iCreateTime;
	public int		iPkgSize;
	public String	tDetailDepict;
	public String	tAuthorName;
	public String	tTimeLimit;
}
