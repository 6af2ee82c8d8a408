package com.syvitia.im.core.module.contact;

import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.contact.ContactLoadCallback;
import com.syvitia.im.core.task.EntityBatchTask;

public final class PossibleFriendManager$2 extends EntityBatchTask {
    final int errCode;
    final String errMsg;
    final PossibleFriendManager manager;

    public PossibleFriendManager$2(final PossibleFriendManager manager, final int errCode, final String errMsg) {
        this.manager = manager;
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    @Override
    public final void processEntity(Callback callback) throws Exception {
        final ContactLoadCallback contactCallback = (ContactLoadCallback) callback;
        if (0 == errCode) {
            contactCallback.onContactNotify();
        } else {
            contactCallback.onContactNotifyResult(errCode, errMsg);
        }
    }
}
