/*
 * Holds the server and client IDs of the recalled message, from reply 10600221.
 */
package com.syvitia.im.core.api.model.response;

import com.syvitia.im.core.api.model.base.JniResponse;
import com.syvitia.im.core.api.model.base.StringBuff;

//消息撤回
//10600221
public class RecallMsgResponse extends JniResponse {
	public long RecallMsgId;
	public StringBuff RecallClientMsgId;
}
