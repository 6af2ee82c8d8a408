/*
 * Face-to-face reply, 10600600: a count and a user array, which are not cross-checked.
 */
package com.syvitia.im.core.api.model.response;

import com.syvitia.im.core.api.model.FaceToFaceUserItem;
import com.syvitia.im.core.api.model.base.JniResponse;

//面对面添加好友
//10600600
public class FaceToFaceFriendResponse extends JniResponse {
	public int Count;
	public FaceToFaceUserItem[] UserList;
}
