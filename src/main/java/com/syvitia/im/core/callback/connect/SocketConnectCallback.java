package com.syvitia.im.core.callback.connect;

import com.syvitia.im.core.callback.CallbackTarget;

/**
 * Session results and state changes of the server connection.
 */
public interface SocketConnectCallback extends CallbackTarget {

    void onSessionResult(int result, String message);

    void onSessionState(int sessionState, String message);
}
