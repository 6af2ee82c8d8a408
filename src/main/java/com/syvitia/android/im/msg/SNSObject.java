/*
 * Extends BaseResponse, so a single moment can carry a return code and error text beside its own
 * fields. The three user lists share the SnsCommentInfo type and start empty; iCommentCount and
 * iLikeCount are kept as delivered and are never derived from the lists, so they may differ from
 * the list sizes.
 */
package com.syvitia.android.im.msg;

import java.util.ArrayList;

/**
 * One moment: its XML description, its author and its comments, likes and "with" users.
 */
public class SNSObject extends BaseResponse {
	public String						llId;
	public String						strClientMsgId;
	public String						pcUsername;
	public String						pcNickname;
	public long							iCreateTime;
	public String						strXml_ObjectDesc;
	public int							iCommentCount;
	public int							iLikeCount;
	public int							iLikeFlag;
	public int							iVisitCount;
	public int							iSex;
	public int							iAge;
	public int							iNoChange;
	public ArrayList<SnsCommentInfo>	ptCommentUserList	= new ArrayList<SnsCommentInfo>();
	public ArrayList<SnsCommentInfo>	ptLikeUserList		= new ArrayList<SnsCommentInfo>();
	public ArrayList<SnsCommentInfo>	ptWithUserList		= new ArrayList<SnsCommentInfo>();
}
