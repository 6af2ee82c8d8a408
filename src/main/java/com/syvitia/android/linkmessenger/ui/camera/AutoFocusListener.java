/*
 * Passes a camera auto-focus result to a Handler as a message, delayed three seconds, whose object
 * is the success flag as a Boolean.
 */
package com.syvitia.android.linkmessenger.ui.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class AutoFocusListener implements Camera.AutoFocusCallback {
    private int autoFocusMessage;
    private Handler handler;

    AutoFocusListener() {
    }

    final void setHandler(Handler handler, int autoFocusMessage) {
        this.handler = handler;
        this.autoFocusMessage = autoFocusMessage;
    }

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        if (this.handler != null) {
            Message message = this.handler.obtainMessage(this.autoFocusMessage, Boolean.valueOf(success));
            this.handler.sendMessageDelayed(message, 3000L);
            // Clearing makes each registration single-use: a second callback without a new
            // setHandler only logs an error.
            this.handler = null;
            return;
        }
        Log.e("autofocus", "Got auto-focus callback, but no handler for it");
    }
}
