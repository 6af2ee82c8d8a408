package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vk.sdk.api.VKError;

/**
 * Stand-in for the VK SDK's VKSdk (the VK service is not rebuilt here). Nobody is signed in: a
 * log-in opens VKServiceActivity, which comes back cancelled, and onActivityResult reports that to
 * the callback as the SDK does.
 */
public class VKSdk {
    /** The request code of the SDK's log-in activity. */
    public static final int VK_SDK_REQUEST_CODE = 10485;

    private static Context applicationContext;

    public static synchronized void initialize(Context context) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static boolean isLoggedIn() {
        return VKAccessToken.currentToken() != null;
    }

    /** Wakes a stored session: there is none to wake. */
    public static boolean wakeUpSession(Context context) {
        return isLoggedIn();
    }

    public static void logout() {
        VKAccessToken.replaceToken(null);
    }

    /**
     * scope is ignored; the SDK passes the requested permissions on to its log-in activity.
     */
    public static void login(Activity activity, String... scope) {
        activity.startActivityForResult(new Intent(activity, VKServiceActivity.class), VK_SDK_REQUEST_CODE);
    }

    /** Handles the log-in activity's result; any other request code is not the SDK's. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
        if (requestCode != VK_SDK_REQUEST_CODE) {
            return false;
        }
        VKAccessToken token = VKAccessToken.currentToken();
        if (resultCode == Activity.RESULT_OK && token != null) {
            callback.onResult(token);
        } else {
            callback.onError(new VKError(VKError.VK_CANCELED));
        }
        return true;
    }
}
