/*
 * Invite-contacts reply, 10600116: an opcode, a count and per-contact results; the count is not
 * checked against the array.
 */
package com.syvitia.im.core.api.model.response;

import com.syvitia.im.core.api.model.MobileContactResult;
import com.syvitia.im.core.api.model.base.JniResponse;

//邀请手机联系人
//10600116
public class InviteMobileContactResponse extends JniResponse {
	public long Opcode;
	public long Count;
	public MobileContactResult[] MobileContactResultList;
}
