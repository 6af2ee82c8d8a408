/*
 * Toast helpers that all forward to ToastUtil through one of four calls: plain text, a string
 * resource, a resource with an explicit duration, or the network-error toast. The many method
 * names are aliases, and two methods with the same parameters behave the same. Only showErrorToast
 * chooses between messages, and only showShort and showShortToast set the duration themselves.
 */
package com.syvitia.android.linkmessenger.utils;

import android.text.TextUtils;
import android.widget.Toast;

import com.syvitia.android.linkmessenger.R;

/**
 * Toasts by text or string resource, shown one at a time through {@link ToastUtil}.
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static void showToast(String text) {
        ToastUtil.showToast(text);
    }

    /**
     * Resource overloads leave the duration to ToastUtil's default; use the two-argument form to
     * set one.
     */
    public static void showToast(int resId) {
        ToastUtil.showToastRes(resId);
    }

    public static void showToast(int resId, int duration) {
        ToastUtil.showToastResDuration(resId, duration);
    }

    public static void show(String text) {
        ToastUtil.showToast(text);
    }

    public static void show(int resId) {
        ToastUtil.showToastRes(resId);
    }

    public static void show(int resId, int duration) {
        ToastUtil.showToastResDuration(resId, duration);
    }

    public static void showWithDuration(int resId, int duration) {
        ToastUtil.showToastResDuration(resId, duration);
    }

    public static void showRes(int resId) {
        ToastUtil.showToastRes(resId);
    }

    public static void showTextRes(int resId) {
        ToastUtil.showToastRes(resId);
    }

    /**
     * The duration is always Toast.LENGTH_SHORT here, whatever ToastUtil's default is.
     */
    public static void showShort(int resId) {
        ToastUtil.showToastResDuration(resId, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(int resId) {
        ToastUtil.showToastResDuration(resId, Toast.LENGTH_SHORT);
    }

    public static void showMessage(int resId) {
        ToastUtil.showToastRes(resId);
    }

    public static void showMessage(String text) {
        ToastUtil.showToast(text);
    }

    public static void showText(String text) {
        ToastUtil.showToast(text);
    }

    public static void showToastText(String text) {
        ToastUtil.showToast(text);
    }

    public static void showTextToast(String text) {
        ToastUtil.showToast(text);
    }

    /**
     * The given error text, or the generic system error when there is none.
     */
    public static void showErrorToast(String text) {
        // TextUtils.isEmpty is true for both null and the empty string, so either falls back to
        // R.string.err_txt_sys; a string of spaces is not empty and is shown as it is.
        if (TextUtils.isEmpty(text)) {
            ToastUtil.showToastRes(R.string.err_txt_sys);
        } else {
            ToastUtil.showToast(text);
        }
    }

    public static void showNoNetworkToast() {
        ToastUtil.showNetworkErrorToast();
    }

    public static void showNetworkError() {
        ToastUtil.showNetworkErrorToast();
    }

    /**
     * No text is taken; the message is always the err_txt_connect_server_fail resource.
     */
    public static void showConnectFailed() {
        ToastUtil.showToastRes(R.string.err_txt_connect_server_fail);
    }

    /**
     * Too many requests in a short time.
     */
    public static void showLimitTip() {
        ToastUtil.showToastRes(R.string.err_txt_request_limit);
    }
}
