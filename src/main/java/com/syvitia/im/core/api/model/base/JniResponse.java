/*
 * Base for responses, with the shared result section read under the BaseResponse key.
 */
package com.syvitia.im.core.api.model.base;

import com.google.gson.annotations.SerializedName;

/**
 * request JNI response basic data model
 */
public class JniResponse {

    @SerializedName("BaseResponse")
    public BaseResponse response;

    /**
     * Returns the result code, or -1 when no BaseResponse was present.
     */
    public int getResponseCode(){
        return response != null ? response.Ret : -1;
    }

    /**
     * True only when a BaseResponse exists and its Ret is 0.
     */
    public boolean isSuccess(){
        return response != null && response.Ret == 0;
    }
}
