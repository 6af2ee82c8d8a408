/*
 * Request to recall a message, naming the receiver, the numeric message id and the client message
 * id.
 */
package com.syvitia.im.core.api.model.request;

import com.syvitia.im.core.api.model.base.JniRequest;
import com.syvitia.im.core.api.model.base.StringBuff;

@SuppressWarnings("unused")
public class RecallMsgRequest extends JniRequest {
    public StringBuff ToUserName;
    public long MsgId;
    public StringBuff ClientMsgId;
}
