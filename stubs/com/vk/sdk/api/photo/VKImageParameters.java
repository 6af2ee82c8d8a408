package com.vk.sdk.api.photo;

/**
 * Stand-in for the VK SDK's VKImageParameters (the VK service is not rebuilt here): how an image
 * is encoded for upload. No upload can reach the service, so the encoding is not kept.
 */
public class VKImageParameters {

    private VKImageParameters() {
    }

    public static VKImageParameters pngImage() {
        return new VKImageParameters();
    }
}
