/*
 * Plain record for one shared file: id, type and size numbers, URL and name strings, creator
 * fields and two timestamps.
 */
package com.syvitia.android.im.msg;

public class ChatRoomShareItem {
	
	public int iItemId;
	public String tFileUrl;
	public String tSmallImgUrl;
	public String tBigImgUrl;
	public int iFileType;
	public long iFileSize;
	public String tFileName;
	public String tIntroduce;
	public String tCreator;	
	public String tCreatorNickName;
	public long iUpdateTime;
	public long iCreateTime;
	public String tFileMd5;
}
