/*
 * Both methods are abstract, and a failure carries only a code, with no message.
 */
package com.syvitia.im.core.callback.link;

import com.syvitia.im.core.callback.CallbackTarget;

/**
 * Result of a friend sync with the desktop client.
 */
public interface SyncListener extends CallbackTarget {

    void onSyncFinish();

    void onSyncFail(int code);
}
