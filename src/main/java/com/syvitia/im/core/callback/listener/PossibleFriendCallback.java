/*
 * Makes onError abstract and routes notifySuccess to onSyncDone, passing opcode as syncType and
 * type as state. notifyError still reaches onError through the parent default.
 */
package com.syvitia.im.core.callback.listener;

/**
 * Possible-friend sync seen as a finished sync of a type, or an error.
 */
public interface PossibleFriendCallback extends com.syvitia.im.core.callback.contact.PossibleFriendCallback {

    void onSyncDone(int syncType, int state);

    @Override
    void onError(int errCode, String errMsg);

    @Override
    default void notifySuccess(int opcode, int type) {
        onSyncDone(opcode, type);
    }
}
