/*
 * Preview-frame callback that shares the config manager with CameraManager and carries a handler
 * and message code, which CameraManager.stopPreview resets to null and 0.
 */
package com.syvitia.android.linkmessenger.ui.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;

final class PreviewFrameCallback implements Camera.PreviewCallback {
    private final CameraConfigManager configManager;
    Handler previewHandler;
    int previewMessage;

    PreviewFrameCallback(CameraConfigManager configManager) {
        this.configManager = configManager;
    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        Point cameraResolution = this.configManager.cameraResolution;
    }
}
