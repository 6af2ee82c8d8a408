package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's LoginManager (the Facebook service is not rebuilt here). A
 * log-in cannot be done: it ends as cancelled, through the registered callback manager as the
 * SDK's log-in activity result would.
 */
public class LoginManager {
    /** The request code of the SDK's log-in activity. */
    static final int LOGIN_REQUEST_CODE = 64206;

    private static LoginManager instance;

    private CallbackManager callbackManager;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        // A manager not made by CallbackManager.Factory gets no callback here; the SDK throws
        // FacebookException instead.
        if (callbackManager instanceof CallbackManagerImpl) {
            ((CallbackManagerImpl) callbackManager).registerCallback(LOGIN_REQUEST_CODE, new CallbackManagerImpl.Callback() {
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

    /** Signs out: the current token is dropped. */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    /** The log-in activity cannot be had, so the result comes back cancelled. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final CallbackManager manager = callbackManager;
        // With no registered manager nothing happens; the SDK still opens its log-in activity.
        if (manager == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                manager.onActivityResult(LOGIN_REQUEST_CODE, Activity.RESULT_CANCELED, null);
            }
        });
    }
}
