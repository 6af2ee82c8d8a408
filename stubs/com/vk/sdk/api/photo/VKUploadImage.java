package com.vk.sdk.api.photo;

import android.graphics.Bitmap;

/**
 * Stand-in for the VK SDK's VKUploadImage (the VK service is not rebuilt here): an image to attach.
 */
public class VKUploadImage {
    public final Bitmap mImageData;
    public final VKImageParameters mParameters;

    public VKUploadImage(Bitmap data, VKImageParameters params) {
        mImageData = data;
        mParameters = params;
    }
}
