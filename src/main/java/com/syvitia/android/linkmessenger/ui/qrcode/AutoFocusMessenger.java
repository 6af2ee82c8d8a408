/*
 * Relays a camera auto-focus result to a Handler. setHandler sets the target and message id, and
 * onAutoFocus posts that id with the success flag as a Boolean 1.5 seconds later.
 */
package com.syvitia.android.linkmessenger.ui.qrcode;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

import com.syvitia.utils.AppLogger;

/**
 * Callback after auto-focus is complete to send a message to a handler.
 */
final class AutoFocusMessenger implements Camera.AutoFocusCallback {

    private Handler handler;
    private int focusMessageId;

    final void setHandler(Handler handler, int focusMessageId) {
        this.handler = handler;
        this.focusMessageId = focusMessageId;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (handler != null) {
            Message message = handler.obtainMessage(focusMessageId, Boolean.valueOf(success));
            handler.sendMessageDelayed(message, 1500);
            // Clearing the handler means only one message is delivered per setHandler call, so it
            // must be called again before each focus request. A callback that arrives without a
            // handler is only logged.
            handler = null;
        } else {
            AppLogger.errorLink("Got auto-focus callback, but no handler for it");
        }
    }

}
