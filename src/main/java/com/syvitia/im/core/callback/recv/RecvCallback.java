/*
 * Both methods are abstract, so implementers must handle both the start and the stop.
 */
package com.syvitia.im.core.callback.recv;

import com.syvitia.im.core.callback.CallbackTarget;

/**
 * Start and end of receiving messages.
 */
public interface RecvCallback extends CallbackTarget {

    void onRecvStart();

    void onRecvStop();
}
