/*
 * Reports a successful room-state change to the view by passing on the answer type stored in
 * ModifyRoomCallable. A failure, an empty reply or a missing view produces no callback.
 */
package com.syvitia.android.linkmessenger.ui.chat.video.permission;

import com.syvitia.im.core.api.model.response.ModVoipRoomResp;
import com.syvitia.im.core.module.listener.ListenerRegistry;
import com.syvitia.im.core.storage.CallbackBase;

/** 修改房间状态 */
final class ModifyRoomCallback extends CallbackBase<ModVoipRoomResp> {
    final ModifyRoomCallable callable;

    ModifyRoomCallback(ModifyRoomCallable modifyroomcallable,
                              ListenerRegistry listenerregistry) {
    	super(listenerregistry);
        callable = modifyroomcallable;
    }

    @Override
    public void onResult(int error, ModVoipRoomResp modviproomresp) {
        if (error == 0 && modviproomresp != null && callable.presenter.view != null) {
            // The value comes from the request, not the reply; the reply is only checked for null.
            callable.presenter.view.onStatusCodeChanged(callable.answerType);
        }
    }
}
