/*
 * Chat-background list reply: BaseResponse's code and text, two version numbers as delivered, and
 * a list created empty.
 */
package com.syvitia.android.im.msg;

import java.util.ArrayList;

public class GetChatSceneListRespone extends BaseResponse {
	public int							iVerUpdate;
	public int							iNewListVersion;
	public ArrayList<ChatSceneInfo>	infoList	= new ArrayList<ChatSceneInfo>();
}
