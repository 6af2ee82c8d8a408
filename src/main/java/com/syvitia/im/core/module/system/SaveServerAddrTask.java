package com.syvitia.im.core.module.system;

import java.util.concurrent.Callable;

public final class SaveServerAddrTask implements Callable {
    final SocketConnectModule socketConnectModule;
    final int state;
    final String serverAddr;

    public SaveServerAddrTask(SocketConnectModule socketConnectModule, int state, String serverAddr) {
        this.socketConnectModule = socketConnectModule;
        this.state = state;
        this.serverAddr = serverAddr;
    }

    public final Object call() throws Exception {
        // Only state 101 saves the address, which connectServer then tries before the default, and
        // lets the login module re-authenticate a saved session on the new connection.
        if (101 == state) {
            ConfigManager.getInstance().putString2("server_addr_curr", serverAddr);
            ConfigManager.getInstance().applyEdits();
            socketConnectModule.core.getSessionModule().reAuth();
        }
        return null;
    }
}
