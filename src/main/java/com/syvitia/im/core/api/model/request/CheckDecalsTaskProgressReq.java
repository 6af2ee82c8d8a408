package com.syvitia.im.core.api.model.request;

import com.syvitia.im.core.api.model.base.JniRequest;

/**
 * Request with a single public EmojiID field, the only data this class adds to JniRequest.
 */
public class CheckDecalsTaskProgressReq extends JniRequest {

    public long    EmojiID;

}
