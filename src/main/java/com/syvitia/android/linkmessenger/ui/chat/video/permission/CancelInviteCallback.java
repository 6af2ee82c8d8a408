/*
 * Receives the reply to a cancel-invite request and only writes a debug log when the request
 * succeeded with data; it changes no presenter or view state.
 */
package com.syvitia.android.linkmessenger.ui.chat.video.permission;

import android.util.Log;

import com.syvitia.im.core.api.model.response.VoipCancelInviteResp;
import com.syvitia.im.core.module.listener.ListenerRegistry;
import com.syvitia.im.core.storage.CallbackBase;

/** 取消邀请 */
final class CancelInviteCallback extends CallbackBase<VoipCancelInviteResp> {
    final CancelInviteCallable callable;

    CancelInviteCallback(CancelInviteCallable callable, ListenerRegistry listenerregistry) {
    	super(listenerregistry);
        this.callable = callable;
    }

    @Override
    public void onResult(int error, VoipCancelInviteResp data) {
        if (error == 0 && data != null) {
            Log.d("11111111111", "getVoipCancelInvite");
        }
    }
}
