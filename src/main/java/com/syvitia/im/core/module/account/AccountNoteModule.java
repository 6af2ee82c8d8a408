/*
 * Handles an account-note delete notification by queuing a task whose execute is empty, so no
 * listener method is called and paramIn is never read.
 */
package com.syvitia.im.core.module.account;

import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.module.EntityModule;
import com.syvitia.im.core.task.TaskCallback;

public class AccountNoteModule extends EntityModule {

    public final void N2A_DelAccountNote(String paramIn) {
        submitTask(new TaskCallback() {
            @Override
            public void execute(CallbackTarget target) {
            }
        });
    }
}
