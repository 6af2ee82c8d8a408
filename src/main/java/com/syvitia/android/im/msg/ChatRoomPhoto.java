/*
 * Plain record for one photo: index and id numbers, editor strings and two URLs.
 */
package com.syvitia.android.im.msg;

public class ChatRoomPhoto {
	public int		iIndex;
	public long		iPhotoId;
	public long		iEditTime;
	public String	strEditor;
	public String	strEditorNickName;
	public String	strThumbUrl;
	public String	strOrgUrl;
}
