/*
 * Plain holder with no behavior; the reply fields sit beside the author fields, and the two
 * with-lists start empty rather than null. It fills SNSObject's three user lists and
 * SnsGetCommentResponse.commentList.
 */
package com.syvitia.android.im.msg;

import java.util.ArrayList;

/**
 * A comment or like on a moment (also used for the users a moment is "with").
 */
public class SnsCommentInfo {
	public int					iCommentId;
	public int					iReplyCommentId;
	public int					iType;
	public long					iCreateTime;
	public String				pcUsername;
	public String				pcNickname;
	public String				pcReplyUsername;
	public String				pcReplyNickname;
	public String				pcContent;
	public ArrayList<String>	ptWithUserList		= new ArrayList<String>();
	public ArrayList<String>	ptWithNickNameList	= new ArrayList<String>();
}
