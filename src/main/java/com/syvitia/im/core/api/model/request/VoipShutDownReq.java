/*
 * Request naming by id and key the voip room to shut down.
 */
package com.syvitia.im.core.api.model.request;

import com.syvitia.im.core.api.model.base.JniRequest;

public class VoipShutDownReq extends JniRequest {
    public long RoomId;
    public String RoomKey;
}
