package com.vk.sdk.api.photo;

/**
 * Stand-in for the VK SDK's VKImageParameters (the VK service is not rebuilt here): how an image
 * is encoded for upload.
 */
public class VKImageParameters {
    public final String fileType;

    private VKImageParameters(String fileType) {
        this.fileType = fileType;
    }

    public static VKImageParameters pngImage() {
        return new VKImageParameters("png");
    }
}
