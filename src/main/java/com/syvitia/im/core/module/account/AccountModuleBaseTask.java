/*
 * EntityBatchTask that holds a module and a string value, but its processEntity body is empty, so
 * running it notifies no callback.
 */
package com.syvitia.im.core.module.account;

import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.task.EntityBatchTask;

public final class AccountModuleBaseTask extends EntityBatchTask {
    final AccountModuleBase module;
    final String value;
    public AccountModuleBaseTask(AccountModuleBase module, String value) {
        this.module = module;
        this.value = value;
    }
    @Override
    public final void processEntity(Callback iterator) throws Exception {
    }
}
