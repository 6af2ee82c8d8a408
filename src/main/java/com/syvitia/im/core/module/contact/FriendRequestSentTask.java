/*
 * A task that passes the JSON text of a server notice, packet.strJson, to onFriendRequestSent of
 * the listener it is run with. The packet is read only when the task runs, not when it is built.
 */
package com.syvitia.im.core.module.contact;

import com.syvitia.android.im.msg.DataPacket;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.contact.FriendActionListener;
import com.syvitia.im.core.task.EntityBatchTask;

public final class FriendRequestSentTask extends EntityBatchTask {
    final ContactModule contactModule;
    final DataPacket packet;

    public FriendRequestSentTask(ContactModule module, DataPacket packet) {
        contactModule = module;
        this.packet = packet;
    }

    @Override
    public final void processEntity(Callback callback) throws Exception {
        ((FriendActionListener) callback).onFriendRequestSent(packet.strJson);
    }
}
