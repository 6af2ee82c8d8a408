/*
 * Bolts continuation that passes a connection result to every ChatFileListener cached by
 * SocketConnectModule, with the state code and server address it was built with. The earlier
 * task's result is ignored, and null is returned.
 */
package com.syvitia.im.core.module.system;

import com.syvitia.im.core.storage.session.ChatFileListener;

import bolts.Continuation;
import bolts.Task;

public final class NotifyConnectStateTask implements Continuation {
    final SocketConnectModule socketConnectModule;
    final int state;
    final String serverAddr;

    public NotifyConnectStateTask(SocketConnectModule socketConnectModule, int state, String serverAddr) {
        this.socketConnectModule = socketConnectModule;
        this.state = state;
        this.serverAddr = serverAddr;
    }

    @Override
    public final Object then(Task task) throws Exception {
        for (ChatFileListener listener : socketConnectModule.values()) {
            listener.onConnectResult(state, serverAddr);
        }
        return null;
    }
}
