/*
 * Base account listener made only of no-op defaults, so an implementation overrides just the
 * events it needs. GcmCallback and NotifyCallback extend it, and NotifyCallback makes
 * onServerNotify abstract.
 */
package com.syvitia.im.core.callback.account;

import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.module.account.model.ServerNotify;

/**
 * Account events from AccountManager. Every method does nothing unless overridden.
 */
public interface AccountCallback extends CallbackTarget {

    /**
     * NotifyCallback redeclares this method without a body, so its implementers must supply it.
     */
    default void onServerNotify(ServerNotify serverNotify) {
    }

    default void onStatusUpdate(int status, String statusMsg) {
    }

    default void onAccountUpdated() {
    }

    default void onStatusNotified(int status, String statusMsg) {
    }

    default void onRegisterResult(String clientMsgId, int createTime, String localId, String url, String thumbUrl, String md5) {
    }

    default void onPlugBindError(int ret, int optCode, int plugType) {
    }

    /**
     * Success and failure share the requestCode parameter, so one implementation can tell its
     * requests apart in both.
     */
    default void onRequestSuccess(int requestCode, String message) {
    }

    default void onRequestFailed(int requestCode, int errorCode, String errMsg) {
    }

    default void onRegistSuccess(int total, String accountName) {
    }

    default void onRegistFail(int start, int total, String account) {
    }

    default void onLikeCountChanged(int lids, int momentId, int count) {
    }
}
