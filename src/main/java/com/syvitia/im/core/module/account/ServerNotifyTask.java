/*
 * EntityBatchTask that turns the packet's JSON text into a ServerNotify and passes it to the
 * handed callback's onServerNotify. The JSON is parsed again on every processEntity call, so each
 * callback gets its own object.
 */
package com.syvitia.im.core.module.account;

import com.google.gson.Gson;
import com.syvitia.android.im.msg.DataPacket;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.callback.ServerNotifyAdapter;
import com.syvitia.im.core.module.account.model.ServerNotify;
import com.syvitia.im.core.task.EntityBatchTask;

public final class ServerNotifyTask extends EntityBatchTask {
    final AccountModule module;
    final DataPacket packet;
    public ServerNotifyTask(AccountModule module, DataPacket packet) {
        this.module = module;
        this.packet = packet;
    }
    @Override
    public final void processEntity(Callback iterator) throws Exception {
        final String json = packet.strJson;
        // Gson returns null for null JSON, which is then passed on as is. Malformed JSON throws
        // out of processEntity.
        final ServerNotify serverNotify = new Gson().fromJson(json, ServerNotify.class);
        ((ServerNotifyAdapter)iterator).onServerNotify(serverNotify);
    }
}
