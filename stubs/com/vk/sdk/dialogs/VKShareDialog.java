package com.vk.sdk.dialogs;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.photo.VKUploadImage;

/**
 * Stand-in for the VK SDK's VKShareDialog (the VK service is not rebuilt here). A post needs a
 * signed-in user: with none, showing the dialog ends at once as cancelled; with a token, the post
 * cannot reach the service and ends with an error.
 */
public class VKShareDialog {

    public interface VKShareDialogListener {
        void onVkShareComplete(int postId);

        void onVkShareCancel();

        void onVkShareError(VKError error);
    }

    private VKShareDialogListener listener;

    /** The post cannot reach the service, so its user, text and images are not kept. */
    public VKShareDialog setUserId(String userId) {
        return this;
    }

    public VKShareDialog setText(CharSequence text) {
        return this;
    }

    public VKShareDialog setAttachmentImages(VKUploadImage[] images) {
        return this;
    }

    public VKShareDialog setShareDialogListener(VKShareDialogListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Shows nothing and ignores manager and tag; the SDK displays a share dialog in which the user
     * edits and sends the post.
     */
    public void show(android.support.v4.app.FragmentManager manager, String tag) {
        finish();
    }

    public void show(android.app.FragmentManager manager, String tag) {
        finish();
    }

    private void finish() {
        final VKShareDialogListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (VKAccessToken.currentToken() == null) {
                    l.onVkShareCancel();
                } else {
                    l.onVkShareError(new VKError(VKError.VK_API_ERROR));
                }
            }
        });
    }
}
