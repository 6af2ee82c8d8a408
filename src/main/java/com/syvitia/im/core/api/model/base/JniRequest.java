package com.syvitia.im.core.api.model.base;

import com.google.gson.annotations.SerializedName;

/**
 * all base request must extended this class
 */
public class JniRequest {

    /**
     * Gson writes this field under the key BaseRequest, not baseRequest.
     */
    @SerializedName("BaseRequest")
    public JniBaseRequest baseRequest;
}
