/*
 * Request to join a chatroom through a QR code, naming the inviter and the code's creation time.
 */
package com.syvitia.im.core.api.model.request;

import com.syvitia.im.core.api.model.base.JniRequest;

@SuppressWarnings("unused")
public class EnterGroupByQrcodeRequest extends JniRequest {
    public long ChatRoomId;
    public String InviteUserName;
    public long CreateQrcodeTime;
}
