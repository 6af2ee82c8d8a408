/*
 * Carries only the chatroom id, plus the inherited base request.
 */
package com.syvitia.im.core.api.model.request;

import com.syvitia.im.core.api.model.base.JniRequest;

/**
 * QuitTempGroup 退出群聊
 */
public class QuitTempGroupRequest extends JniRequest {
    public long ChatRoomId;
}
