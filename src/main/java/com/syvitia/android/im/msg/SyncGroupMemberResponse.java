/*
 * Holds the member entries in memberItem, a list created empty at construction.
 */
package com.syvitia.android.im.msg;

import java.util.ArrayList;

public class SyncGroupMemberResponse extends BaseResponse {
	public ArrayList<GroupMemberItem>	memberItem	= new ArrayList<GroupMemberItem>();
}
