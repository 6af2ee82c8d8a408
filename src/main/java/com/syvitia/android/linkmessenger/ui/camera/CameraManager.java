/*
 * Owns the camera handle, the preview and auto-focus callbacks and the preview state, and offers
 * static helpers to look up camera ids and a display rotation. stopPreview and requestAutoFocus
 * act only when a camera is set and previewing is true. stopPreview resets both callbacks'
 * handlers before clearing the flag.
 */
package com.syvitia.android.linkmessenger.ui.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

public final class CameraManager {
    public final CameraConfigManager configManager;
    public static final int SDK_INT;
    /**
     * Set true by CaptureActivityHandler when it starts the preview and false by stopPreview.
     */
    boolean previewing;
    public Camera camera;
    private final PreviewFrameCallback previewCallback;
    private final AutoFocusListener autoFocusCallback;
    public boolean flashEnabled;
    /** Set once the camera's screen and preview resolutions have been worked out. */
    public boolean initialized;
    public int viewfinderHeight;
    public int viewfinderWidth;
    public Rect framingRect;
    public Rect framingRectInPreview;

    static {
        // Falls back to a high value when the SDK string cannot be parsed
        int sdkInt = 10000;
        try {
            sdkInt = Integer.parseInt(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
        }
        SDK_INT = sdkInt;
    }

    public CameraManager(Context context) {
        this.configManager = new CameraConfigManager(context);
        this.previewCallback = new PreviewFrameCallback(this.configManager);
        this.autoFocusCallback = new AutoFocusListener();
    }

    /**
     * Returns the first camera index with the given facing, or -1 when none matches or the
     * platform predates Gingerbread, where camera enumeration is unavailable.
     */
    private static int findCamera(int cameraFacing) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            int numberOfCameras = Camera.getNumberOfCameras();
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraFacing == cameraInfo.facing) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static int getBackCameraId() {
        return findCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public static int getFrontCameraId() {
        return findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public final void stopPreview() {
        if (this.camera != null && this.previewing) {
            this.camera.stopPreview();
            this.previewCallback.previewHandler = null;
            this.previewCallback.previewMessage = 0;
            // With the handler detached, a focus callback arriving after the stop logs an error
            // instead of posting a message.
            this.autoFocusCallback.setHandler(null, 0);
            this.previewing = false;
        }
    }

    public final void requestAutoFocus(Handler handler, int message) {
        if (this.camera != null && this.previewing) {
            // The handler always gets message code 10, which CaptureActivityHandler answers by
            // requesting focus again while in PREVIEW, so focus repeats about three seconds after
            // each result.
            this.autoFocusCallback.setHandler(handler, 10);
            try {
                // A RuntimeException here is logged and swallowed, which ends the repeating focus
                // loop.
                this.camera.autoFocus(this.autoFocusCallback);
            } catch (RuntimeException re) {
                Log.e("a", re.toString());
            }
        }
    }

    /**
     * The context must be an Activity for the cast. Example: ROTATION_90 gives 0 for the back
     * camera and -180 for the front; ROTATION_0 gives 90 and -90; an unknown rotation gives 0.
     */
    public static int getDisplayOrientation(Context context, boolean isFacingFront) {
        int degrees = 90;
        switch (((Activity) context).getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                if (isFacingFront) {
                    degrees = -90;
                }
                break;
            case Surface.ROTATION_90:
                degrees = isFacingFront ? -180 : 0;
                break;
            case Surface.ROTATION_180:
                if (!isFacingFront) {
                    degrees = 0;
                }
                break;
            case Surface.ROTATION_270:
                degrees = isFacingFront ? 270 : 180;
                break;
            default:
                degrees = 0;
                break;
        }
        return degrees;
    }
}
