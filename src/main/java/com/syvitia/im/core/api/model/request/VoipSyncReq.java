/*
 * Request to sync a voip room, giving its id and key, a selector and the key bytes.
 */
package com.syvitia.im.core.api.model.request;

import com.syvitia.im.core.api.model.base.ByteBuff;
import com.syvitia.im.core.api.model.base.JniRequest;

public class VoipSyncReq extends JniRequest {
    public long RoomId;
    public String RoomKey;
    public int Selector;
    public ByteBuff KeyBuf;
}
