package com.vk.sdk.api.photo;

import android.graphics.Bitmap;

/**
 * Stand-in for the VK SDK's VKUploadImage (the VK service is not rebuilt here): an image to attach.
 * No upload can reach the service, so the image is not kept.
 */
public class VKUploadImage {

    public VKUploadImage(Bitmap data, VKImageParameters params) {
    }
}
