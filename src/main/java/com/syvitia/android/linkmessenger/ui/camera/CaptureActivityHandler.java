/*
 * Drives a repeating auto-focus loop for the camera preview. Construction starts the preview when
 * a camera exists and is not yet previewing, then moves the state from SUCCESS to PREVIEW and
 * requests focus. Each focus result arrives as message 10 and requests focus again while the state
 * is PREVIEW. Message 11 restarts the loop, but only from SUCCESS.
 */
package com.syvitia.android.linkmessenger.ui.camera;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public final class CaptureActivityHandler extends Handler {
    public final CameraManager cameraManager;
    private final Activity activity;
    /**
     * Leaving PREVIEW ends the focus loop at the next focus message; returning to SUCCESS lets
     * message 11 restart it.
     */
    public State state;

    public CaptureActivityHandler(Activity activity, CameraManager cameraManager) {
        this.activity = activity;
        this.state = State.SUCCESS;
        this.cameraManager = cameraManager;
        if (!(cameraManager.camera == null || cameraManager.previewing)) {
            cameraManager.camera.startPreview();
            cameraManager.previewing = true;
        }
        restartPreviewAndDecode();
    }

    public enum State {
        PREVIEW,
        SUCCESS,
        DONE
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 10:
                if (this.state == State.PREVIEW) {
                    this.cameraManager.requestAutoFocus(this, 10);
                    return;
                }
                return;
            case 11:
                restartPreviewAndDecode();
                return;
            default:
                return;
        }
    }

    private void restartPreviewAndDecode() {
        if (this.state == State.SUCCESS) {
            this.state = State.PREVIEW;
            this.cameraManager.requestAutoFocus(this, 10);
        }
    }
}
