/*
 * Writes a debug log for every hang-up reply, success or not, and leaves presenter and view state
 * unchanged. The screen is reset by the code that asked for the hang-up.
 */
package com.syvitia.android.linkmessenger.ui.chat.video.permission;

import android.util.Log;

import com.syvitia.im.core.module.listener.ListenerRegistry;
import com.syvitia.im.core.storage.CallbackBase;

/** 挂断 */
final class ShutDownCallback extends CallbackBase<Object> {
    final ShutDownCallable callable;

    ShutDownCallback(ShutDownCallable shutdowncallable, ListenerRegistry listenerregistry) {
    	super(listenerregistry);
        callable = shutdowncallable;
    }

    @Override
    public void onResult(int error, Object data) {
        Log.d("11111111111", "getVoipShutDown");
    }
}
