package com.syvitia.im.core.api.model.request;

import com.syvitia.im.core.api.model.base.JniRequest;

/**
 * Request naming a chat room by id, together with a search type and a QR code creation time.
 */
public class GetGroupProfileRequest extends JniRequest {

    public long ChatRoomId;
    public int SearchType;
    public long CreateQrcodeTime;

}
