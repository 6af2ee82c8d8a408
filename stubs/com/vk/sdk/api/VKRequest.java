package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.VKAccessToken;

/**
 * Stand-in for the VK SDK's VKRequest (the VK service is not rebuilt here). A call of the VK API
 * needs a signed-in token; with none (and none can be had) it fails, on the main thread, with the
 * API's "User authorization failed" error (code 5) as the service answers.
 */
public class VKRequest {

    public enum VKProgressType {
        Download,
        Upload
    }

    public abstract static class VKRequestListener {
        public void onComplete(VKResponse response) {
        }

        public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
        }

        public void onError(VKError error) {
        }

        public void onProgress(VKProgressType progressType, long bytesLoaded, long bytesTotal) {
        }
    }

    /** The method and its parameters would go to the service, which cannot be reached. */
    public VKRequest(String method, VKParameters parameters) {
    }

    /** No request is kept live, so there is nothing to drop. */
    public void unregisterObject() {
    }

    public void executeWithListener(final VKRequestListener listener) {
        // With a null listener this returns at once, while the SDK still sends the request.
        if (listener == null) {
            return;
        }
        final VKError error = new VKError(VKError.VK_API_ERROR);
        error.apiError = new VKError(5, VKAccessToken.currentToken() == null
                ? "User authorization failed: no access_token passed." : "The VK service cannot be reached.");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }
}
