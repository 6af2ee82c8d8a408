package com.vk.sdk;

import com.vk.sdk.api.VKError;

/**
 * Stand-in for the VK SDK's VKCallback (the VK service is not rebuilt here).
 */
public interface VKCallback<RESULT> {
    void onResult(RESULT res);

    void onError(VKError error);
}
