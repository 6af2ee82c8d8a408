/*
 * Forwards screen messages to ToastUtil and logs the app out when the session ends. showToast,
 * showToastById and showMessage all show the same toast.
 */
package com.syvitia.android.linkmessenger.utils;

import com.syvitia.android.linkmessenger.MyApplication;

/**
 * Session helpers of the screens: short messages and the way out when the session has ended.
 */
public final class SessionUtil {

    private SessionUtil() {
    }

    public static void showToast(int resId) {
        ToastUtil.showToastRes(resId);
    }

    public static void showToast(String text) {
        ToastUtil.showToast(text);
    }

    public static void showToastById(int resId) {
        ToastUtil.showToastRes(resId);
    }

    public static void showMessage(int resId) {
        ToastUtil.showToastRes(resId);
    }

    public static void showMessage(String text) {
        ToastUtil.showToast(text);
    }

    /**
     * The account is no longer logged in: logs out and opens the log-in entry.
     */
    public static void handleLoggedOut() {
        // Always uses the application context, so it can be called without a screen.
        MyApplication.logout(MyApplication.getContext());
    }
}
