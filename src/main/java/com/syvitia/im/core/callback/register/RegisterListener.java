/*
 * Gathers the results of registration, account binding, password change and plain requests into
 * one type. A single screen can therefore receive all of them and override only the events it
 * shows.
 */
package com.syvitia.im.core.callback.register;

import com.syvitia.im.core.callback.CallbackTarget;

/**
 * Registration and password events sent by RegisterModule. Every method does nothing unless
 * overridden.
 */
public interface RegisterListener extends CallbackTarget {

    default void onRegSuccess(int headImg, String path) {
    }

    default void onRegFail(int headImg, int code, String errMsg) {
    }

    default void onRegRetry(int cmdId, String msg) {
    }

    default void onBindResult(int code, String json, int isBind) {
    }

    default void onModPasswordResult(int result, String data, int modType) {
    }

    default void onRequestSuccess(int requestId, String json) {
    }

    default void onRequestFailed(int requestId, int code, String msg) {
    }

    default void onResponse(int retCode, String functionType, int reqId) {
    }
}
