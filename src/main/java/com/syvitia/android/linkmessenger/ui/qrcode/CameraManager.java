/*
 * Tracks the open camera and maps the on-screen scan square into preview pixels, so decoding reads
 * only that area. The capture side asks for frames and focus through requestPreviewFrame and
 * requestAutoFocus, which do nothing unless a camera is set and previewing is true; the one-shot
 * callbacks post each result as a Message to the handler passed in. buildLuminanceSource crops a
 * frame with getFramingRectInPreview, which builds on getFramingRect; both are computed lazily
 * from configManager's resolutions and then cached.
 */
package com.syvitia.android.linkmessenger.ui.qrcode;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.PlanarYUVLuminanceSource;

/**
 * The camera of the scanner: the opened camera, its preview state and the square on screen where
 * codes are looked for. CaptureActivity opens and releases the camera; this class hands preview
 * frames and focus results to the decoding handlers.
 */
final class CameraManager {

    static final int SDK_INT = Build.VERSION.SDK_INT;

    /** The square takes 5/8 of the screen width, within these bounds. */
    private static final int MIN_FRAME_SIZE = 240;
    private static final int MAX_FRAME_SIZE = 720;

    final CameraConfigurationManager configManager;
    final PreviewCallback previewCallback;
    final AutoFocusMessenger autoFocusCallback;
    Camera camera;
    boolean initialized;
    boolean previewing;
    /**
     * framingRect and framingRectInPreview are filled on the first call that succeeds and then
     * kept, so later changes to the resolutions or to delta are not picked up while they are set.
     */
    Rect framingRect;
    Rect framingRectInPreview;
    int requestedFramingRectWidth;
    int requestedFramingRectHeight;
    /** How far the preview is shifted up out of its container, in screen pixels. */
    int delta;

    CameraManager(Context context) {
        configManager = new CameraConfigurationManager(context);
        previewCallback = new PreviewCallback(configManager);
        autoFocusCallback = new AutoFocusMessenger();
    }

    /**
     * The square on screen, centred; null until the camera is configured.
     */
    Rect getFramingRect() {
        if (framingRect == null) {
            if (camera == null || configManager.screenResolution == null) {
                return null;
            }
            Point screen = configManager.screenResolution;
            // Example: a 1080x1920 screen gives 1080*5/8 = 675, which is inside the bounds, so the
            // square spans 202..877 across and 622..1297 down; a 320x480 screen gives 200, which
            // is raised to 240.
            int size = Math.min(screen.x, screen.y) * 5 / 8;
            size = Math.max(MIN_FRAME_SIZE, Math.min(MAX_FRAME_SIZE, size));
            int left = (screen.x - size) / 2;
            int top = (screen.y - size) / 2;
            framingRect = new Rect(left, top, left + size, top + size);
        }
        return framingRect;
    }

    /**
     * The square in preview coordinates. The preview runs in landscape while the screen is in
     * portrait, so x and y trade places; the shift of the preview is added back.
     */
    Rect getFramingRectInPreview() {
        if (framingRectInPreview == null) {
            Rect frame = getFramingRect();
            Point cameraResolution = configManager.cameraResolution;
            Point screen = configManager.screenResolution;
            if (frame == null || cameraResolution == null || screen == null) {
                return null;
            }
            Rect rect = new Rect(frame);
            rect.top += delta;
            rect.bottom += delta;
            // Taking the min and max makes the preview portrait whatever order the camera reports
            // its size in: 1280x720 becomes 720 wide and 1280 tall.
            int previewWidth = Math.min(cameraResolution.x, cameraResolution.y);
            int previewHeight = Math.max(cameraResolution.x, cameraResolution.y);
            // Example with that preview, a 1080x1920 screen and delta 0: the square
            // 202,622,877,1297 scales to left 134, right 584, top 414 and bottom 864, with integer
            // division rounding down.
            rect.left = rect.left * previewWidth / screen.x;
            rect.right = rect.right * previewWidth / screen.x;
            // The vertical scale divides by screen.y + 2 * delta, treating the preview as that
            // many screen pixels tall; with delta 0 this is the plain screen height.
            rect.top = rect.top * previewHeight / (screen.y + 2 * delta);
            rect.bottom = rect.bottom * previewHeight / (screen.y + 2 * delta);
            framingRectInPreview = rect;
        }
        return framingRectInPreview;
    }

    Camera.Size getPreviewSize() {
        return camera != null ? camera.getParameters().getPreviewSize() : null;
    }

    /**
     * Sends the next preview frame to the handler as message "what" (width, height, data).
     */
    void requestPreviewFrame(Handler handler, int what) {
        if (camera != null && previewing) {
            // The target is set before the callback is registered, so the frame goes to the new
            // handler; because the registration is one-shot, each frame has to be requested again.
            previewCallback.setHandler(handler, what);
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    void requestAutoFocus(Handler handler, int what) {
        if (camera != null && previewing) {
            autoFocusCallback.setHandler(handler, what);
            try {
                camera.autoFocus(autoFocusCallback);
            } catch (RuntimeException e) {
                // Some cameras can't focus; scanning goes on without it.
            }
        }
    }

    /**
     * The part of a portrait frame inside the square, for the decoder.
     */
    PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview();
        if (rect == null) {
            return null;
        }
        // The crop is clamped to the frame so that rounding or the delta shift cannot push it
        // outside the data, which PlanarYUVLuminanceSource rejects; width and height here are
        // those of the portrait frame.
        rect = new Rect(Math.max(0, rect.left), Math.max(0, rect.top),
                Math.min(width, rect.right), Math.min(height, rect.bottom));
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                rect.width(), rect.height(), false);
    }

    /**
     * Hands one preview frame to the handler set last, then forgets the handler.
     */
    static final class PreviewCallback implements Camera.PreviewCallback {
        private final CameraConfigurationManager configManager;
        private Handler handler;
        private int what;

        PreviewCallback(CameraConfigurationManager configManager) {
            this.configManager = configManager;
        }

        void setHandler(Handler handler, int what) {
            this.handler = handler;
            this.what = what;
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Point resolution = configManager.cameraResolution;
            if (handler != null && resolution != null) {
                // arg1 and arg2 carry the configured camera resolution rather than a size read
                // from the frame, and the byte array is passed on as it is; DecodeThread reads
                // them as width and height.
                Message message = handler.obtainMessage(what, resolution.x, resolution.y, data);
                message.sendToTarget();
                // Clearing the handler turns any further frame into a no-op until the next
                // setHandler.
                handler = null;
            }
        }
    }
}
