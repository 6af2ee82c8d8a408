package com.vk.sdk.api;

/**
 * Stand-in for the VK SDK's VKError (the VK service is not rebuilt here).
 */
public class VKError {
    public static final int VK_API_ERROR = -101;
    public static final int VK_CANCELED = -102;

    public int errorCode;
    public String errorMessage;
    /** The API's own error when errorCode is VK_API_ERROR. */
    public VKError apiError;

    public VKError(int errorCode) {
        this.errorCode = errorCode;
    }

    VKError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "VKError " + errorCode + (errorMessage == null ? "" : ": " + errorMessage)
                + (apiError == null ? "" : " (" + apiError + ")");
    }
}
