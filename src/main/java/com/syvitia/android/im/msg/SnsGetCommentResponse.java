/*
 * Comment page reply for moment llId: iSkip and iNextSkip as delivered, and comments in
 * commentList, created empty.
 */
package com.syvitia.android.im.msg;

import java.util.ArrayList;

public class SnsGetCommentResponse extends BaseResponse {
	public String						llId;
	public int							iSkip;
	public int							iNextSkip;
	public ArrayList<SnsCommentInfo>	commentList	= new ArrayList<SnsCommentInfo>();
}
