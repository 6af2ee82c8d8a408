package com.syvitia.im.core.api.model.response;

import com.syvitia.im.core.api.model.base.JniResponse;

/**
 * Response holding a status, a progress description string and the EmojiID the progress refers to.
 */
public class CheckDecalsTaskProgressResp extends JniResponse {

    public long    Status;
    public String  ProgressDec;
    public long    EmojiID;

}
