/*
 * Request to join a group, giving its number and its chatroom id with the base request.
 */
package com.syvitia.im.core.api.model.request;

import com.syvitia.im.core.api.model.base.JniRequest;

@SuppressWarnings("unused")
public class EnterGroupByNumRequest extends JniRequest {
    public int Number;              /* number  群号 */
    public long ChatRoomId;         /* chatroom id */
}
