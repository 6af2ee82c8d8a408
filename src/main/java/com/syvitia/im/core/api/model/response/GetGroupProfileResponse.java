package com.syvitia.im.core.api.model.response;

import com.syvitia.im.core.api.model.MemberResp;
import com.syvitia.im.core.api.model.SimpleGroupInfo;
import com.syvitia.im.core.api.model.base.JniResponse;

/**
 * Response describing a chat room: its id, member count, member array, search type and basic group
 * info.
 */
public class GetGroupProfileResponse extends JniResponse {
	
	public long ChatRoomId;
	public long MemberCount;
	public MemberResp MemberList[];
	/**
	 * Created eagerly, so GroupInfo is non-null by default, while MemberList stays null until it
	 * is assigned.
	 */
	public SimpleGroupInfo GroupInfo = new SimpleGroupInfo();
	public int SearchType;

}
