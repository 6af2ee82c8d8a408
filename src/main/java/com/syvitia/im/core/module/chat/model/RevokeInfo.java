/*
 * JniResponse subclass for a recall, holding the recalled message's client id as a StringBuff, its
 * server id and a failure count.
 */
package com.syvitia.im.core.module.chat.model;

import com.syvitia.im.core.api.model.base.JniResponse;
import com.syvitia.im.core.api.model.base.StringBuff;

public class RevokeInfo extends JniResponse {
	public StringBuff RecallClientMsgId;
	public int RecallMsgId;            //撤回的消息id
	public int                FailCount;                /* 失败人数**/
}
