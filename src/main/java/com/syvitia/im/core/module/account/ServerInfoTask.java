/*
 * Bolts continuation that passes its stored name, type and four string parameters unchanged to
 * onServerInfo on each value of the module. It does not read the preceding task's result or error
 * and always returns null. Every value must be a ServerNotifyAdapter, because each is cast before
 * the call.
 */
package com.syvitia.im.core.module.account;

import com.syvitia.im.core.callback.ServerNotifyAdapter;

import java.util.Iterator;

import bolts.Continuation;
import bolts.Task;

public final class ServerInfoTask implements Continuation<Object, Object> {
    final AccountModule module;
    final String name;
    final int type;
    final String param1;
    final String param2;
    final String param3;
    final String param4;
    public ServerInfoTask(AccountModule module, String name, int type, String param1, String param2, String param3, String param4) {
        this.module = module;
        this.name = name;
        this.type = type;
        this.param1 = param1;
        this.param2 = param2;
        this.param3 = param3;
        this.param4 = param4;
    }
    @Override
    public final Object then(Task<Object> task) throws Exception {
        for (Iterator iterator = module.values().iterator(); iterator.hasNext();) {
            ServerNotifyAdapter entity = (ServerNotifyAdapter) iterator.next();
            entity.onServerInfo(name,type, param1, param2, param3, param4);
        }
        return null;
    }
}
