/*
 * An EntityBatchTask that casts the Callback it is given to ContactListener2 and passes it one
 * stored SayHello via onSayHello. handleAddMsg runs it after saving a scene 101 request.
 */
package com.syvitia.im.core.module.contact;

import com.syvitia.im.core.dao.model.SayHello;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.contact.ContactListener2;
import com.syvitia.im.core.task.EntityBatchTask;

final class SayHelloTask extends EntityBatchTask {
    final ContactVerifyManager manager;
    final SayHello hello;

    SayHelloTask(ContactVerifyManager manager, SayHello hello) {
        this.manager = manager;
        this.hello = hello;
    }

    @Override
    public final void processEntity(Callback callback) throws Exception {
        ((ContactListener2) callback).onSayHello(hello);
    }
}
