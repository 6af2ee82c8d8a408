/*
 * Bolts continuation that, once run, calls onResult with the stored code and message on each value
 * of the module. It does not look at the preceding task's result or error and returns null. Each
 * value is cast to ServerNotifyAdapter.
 */
package com.syvitia.im.core.module.account;

import com.syvitia.im.core.callback.ServerNotifyAdapter;

import java.util.Iterator;

import bolts.Continuation;
import bolts.Task;

public final class ResultTask implements Continuation<Object, Object> {
    final AccountModule module;
    final int code;
    final String message;
    public ResultTask(AccountModule module, int code,final String message) {
        this.module = module;
        this.code = code;
        this.message = message;
    }
    @Override
    public final Object then(Task<Object> task) throws Exception {
        for (Iterator iterator = module.values().iterator(); iterator.hasNext();) {
            ServerNotifyAdapter entity = (ServerNotifyAdapter) iterator.next();
            entity.onResult(code,message);
        }
        return null;
    }
}
