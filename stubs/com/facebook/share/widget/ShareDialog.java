package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the Facebook SDK's ShareDialog (the Facebook service is not rebuilt here). The
 * share dialog cannot be shown, so a share ends as cancelled, through the registered callback
 * manager as the dialog's activity result would.
 */
public class ShareDialog {
    /** The request code of the SDK's share dialog. */
    static final int SHARE_REQUEST_CODE = 64207;

    private CallbackManager callbackManager;

    /**
     * The activity is ignored, while the SDK shows its dialog from it; the fragment constructors
     * below do the same.
     */
    public ShareDialog(Activity activity) {
    }

    public ShareDialog(android.support.v4.app.Fragment fragment) {
    }

    public ShareDialog(android.app.Fragment fragment) {
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        this.callbackManager = callbackManager;
        if (callbackManager instanceof CallbackManagerImpl) {
            ((CallbackManagerImpl) callbackManager).registerCallback(SHARE_REQUEST_CODE, new CallbackManagerImpl.Callback() {
                @Override
                public boolean onActivityResult(int resultCode, Intent data) {
                    if (callback != null) {
                        callback.onCancel();
                    }
                    return true;
                }
            });
        }
    }

    public void show(ShareLinkContent content) {
        final CallbackManager manager = callbackManager;
        if (manager == null || content == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                manager.onActivityResult(SHARE_REQUEST_CODE, Activity.RESULT_CANCELED, null);
            }
        });
    }
}
