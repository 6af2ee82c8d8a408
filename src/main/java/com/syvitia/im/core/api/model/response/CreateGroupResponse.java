/*
 * Receives the group-creation reply (ID 10600090) and converts it into the messaging layer's
 * CreateGroupResponse. The conversion turns the room number into a group ID and the string buffers
 * into strings.
 */
package com.syvitia.im.core.api.model.response;

import com.syvitia.im.core.api.model.MemberResp;
import com.syvitia.im.core.api.model.base.JniResponse;
import com.syvitia.im.core.api.model.base.StringBuff;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.module.chat.ChatGroupUtils;

//创建群组
//10600090
public class CreateGroupResponse extends JniResponse {
	public long ChatRoomId;
	public int nRetCode;
	public StringBuff IntroDuce;
	public StringBuff PYInitial;
	public StringBuff QuanPin;
	public long MemberCount;
	public long MaxMemberCount;
	public MemberResp[] MemberList;

	/**
	 * Builds a new message object on each call. MemberCount is not copied; members come from
	 * MemberList itself, so a null or empty array adds none.
	 */
	public com.syvitia.android.im.msg.CreateGroupResponse getMsg_CreateGroupResponse() {

		com.syvitia.android.im.msg.CreateGroupResponse response = new com.syvitia.android.im.msg.CreateGroupResponse();
		ImCoreProvider.getInstance().getChatModule();
		response.strGroupID = ChatGroupUtils.toGroupId(this.ChatRoomId);
		response.nRetCode = this.nRetCode;
		response.strIntroduce = StringBuff.getString(this.IntroDuce);
		response.strPYInitial = StringBuff.getString(this.PYInitial);
		response.strQuanPin = StringBuff.getString(this.QuanPin);
		// This is a narrowing cast, so a value above Integer.MAX_VALUE wraps; for example,
		// 2147483648 becomes -2147483648.
		response.iMaxMemberCount = (int) this.MaxMemberCount;

		if (this.MemberList != null && this.MemberList.length > 0) {

			for (int i = 0; i < this.MemberList.length; i++) {
				// Each array element must be non-null, because getChatRoomMember is called on it.
				response.addMemberList(this.MemberList[i].getChatRoomMember());
			}
		}
		return response;
	}
}
