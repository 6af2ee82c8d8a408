/*
 * Response holder for a room ID plus a photo list that addPhotoList appends to.
 */
package com.syvitia.android.im.msg;

import java.util.ArrayList;

public class ChatRoomPhotoPostResponse extends BaseResponse {
	public String						strRoomID;
	public ArrayList<ChatRoomPhoto>		photoList	= new ArrayList<ChatRoomPhoto>();

	public void addPhotoList(ChatRoomPhoto photo) {
		photoList.add(photo);
	}
}
