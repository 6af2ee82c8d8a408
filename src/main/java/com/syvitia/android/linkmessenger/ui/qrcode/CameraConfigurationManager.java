/*
 * Holds the camera's preview settings for the QR scanner and picks a preview size and a zoom
 * value. findCameraResolution scans the supported preview sizes for the width-to-height ratio
 * nearest the screen's. findBestMotZoomValue picks from a comma separated zoom list. The fields
 * are plain package-private values with no checks, so they must be set before they are read.
 */
package com.syvitia.android.linkmessenger.ui.qrcode;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.Display;

import java.util.regex.Pattern;

/**
 * What the camera and the screen offer: the preview format, the screen size and the preview size
 * chosen for it. CaptureActivity fills the fields when it opens the camera.
 */
final class CameraConfigurationManager {

    /**
     * Splits the zoom list on commas; the spaces around each value are trimmed when it is parsed.
     */
    private static final Pattern COMMA_PATTERN = Pattern.compile(",");
    /** Preview sizes this far from the screen's shape or smaller are not taken. */
    private static final int MIN_PREVIEW_PIXELS = 480 * 320;

    final Context context;
    int previewFormat;
    String previewFormatString;
    /**
     * x is the width and y is the height, the same convention as the Camera.Size values copied
     * into cameraResolution.
     */
    Point screenResolution;
    Point cameraResolution;

    CameraConfigurationManager(Context context) {
        this.context = context;
    }

    /**
     * Display.getSize reports the area available to the app, which may leave out system
     * decorations.
     */
    static Point getDisplaySize(Display display) {
        Point point = new Point();
        display.getSize(point);
        return point;
    }

    /**
     * The supported preview size closest in shape to the screen (given in landscape), the larger
     * one among equally close sizes. The screen size itself when the camera lists none.
     */
    Point findCameraResolution(Camera.Parameters parameters, Point screenResolution) {
        Point best = null;
        if (parameters.getSupportedPreviewSizes() != null) {
            // For example, 1920 × 1080 gives 1.778; a y of 0 would make the ratio Infinity or NaN.
            double screenRatio = (double) screenResolution.x / screenResolution.y;
            double bestDiff = Double.MAX_VALUE;
            int bestPixels = 0;
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                int pixels = size.width * size.height;
                // Sizes under 153,600 pixels (480 × 320) are skipped whatever their shape, so 320
                // × 240 (76,800) is never chosen.
                if (pixels < MIN_PREVIEW_PIXELS) {
                    continue;
                }
                // On a 1920 × 1080 screen (1.778), 1280 × 720 has diff 0, while 640 × 480 (1.333)
                // has diff 0.444.
                double diff = Math.abs((double) size.width / size.height - screenRatio);
                // An equal diff keeps the larger size: 1920 × 1080 replaces 1280 × 720 because
                // both have diff 0.
                if (diff < bestDiff || (diff == bestDiff && pixels > bestPixels)) {
                    best = new Point(size.width, size.height);
                    bestDiff = diff;
                    bestPixels = pixels;
                }
            }
        }
        // With no list, or no listed size big enough, the current preview size is used, and the
        // screen size when even that is null.
        if (best == null) {
            Camera.Size size = parameters.getPreviewSize();
            best = size != null ? new Point(size.width, size.height)
                    : new Point(screenResolution.x, screenResolution.y);
        }
        return best;
    }

    /**
     * The zoom from the camera's comma separated list (values as multipliers) nearest to the
     * wanted zoom in tenths, also in tenths.
     */
    static int findBestMotZoomValue(String stringValues, int tenDesiredZoom) {
        // Starting at 0 means a listed value is taken only when it is nearer the target than zoom
        // 0.
        int tenBestValue = 0;
        for (String stringValue : COMMA_PATTERN.split(stringValues)) {
            double value;
            try {
                value = Double.parseDouble(stringValue.trim());
            } catch (NumberFormatException e) {
                // One unreadable entry ends the search and returns the wanted zoom unchanged, even
                // if earlier entries were read.
                return tenDesiredZoom;
            }
            // The cast truncates: 1.25 gives 12 and 2.0 gives 20.
            int tenValue = (int) (10.0 * value);
            // Only a strictly nearer value wins, so on a tie the earlier entry stays: target 15
            // with "1.0,2.0" gives 10.
            if (Math.abs(tenDesiredZoom - tenValue) < Math.abs(tenDesiredZoom - tenBestValue)) {
                tenBestValue = tenValue;
            }
        }
        return tenBestValue;
    }
}
