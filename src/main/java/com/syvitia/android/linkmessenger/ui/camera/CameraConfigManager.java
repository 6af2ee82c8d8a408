/*
 * Stores camera-related context, format and resolution fields and chooses a camera preview size.
 * findBestPreviewSize sorts the supported sizes largest first and removes those below a pixel
 * floor or whose aspect ratio strays from the screen's. It returns at once on an exact screen
 * match, and otherwise takes the largest size left, falling back to the camera's current preview
 * size. parseClosestValue is a separate static helper that works in tenths.
 */
package com.syvitia.android.linkmessenger.ui.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public final class CameraConfigManager {
    private static final Pattern COMMA_PATTERN = Pattern.compile(",");
    public final Context context;
    public int previewFormat;
    public String previewFormatString;
    public Point cameraResolution;
    public Point screenResolution;

    CameraConfigManager(Context context) {
        this.context = context;
    }

    /**
     * Any entry that does not parse returns targetValue unchanged. An empty string also returns
     * it. targetValue and the result are in tenths: the stored result is the value times 10,
     * truncated, and resultValue starts at 0. For example, "2.0,2.5,3.0" with target 27 gives 25.
     */
    public static int parseClosestValue(CharSequence commaSeparatedValues, int targetValue) {
        double value;
        int resultValue = 0;
        String[] valueStrings = COMMA_PATTERN.split(commaSeparatedValues);
        for (String valueString : valueStrings) {
            try {
                value = Double.parseDouble(valueString.trim());
            } catch (NumberFormatException e) {
                return targetValue;
            }
            // The comparison is strict, so on a tie the earlier value wins; a target nearer 0 than
            // every candidate, such as 0 itself, keeps the result at 0.
            if (Math.abs(((double) targetValue) - (10.0d * value)) < Math.abs(((double) targetValue) - ((double) resultValue))) {
                resultValue = (int) (10.0d * value);
            }
        }
        return resultValue;
    }

    public final Point findBestPreviewSize(final Parameters parameters, final Point screenResolution) {
        List<Size> rawSupportedSizes = parameters.getSupportedPreviewSizes();
        // Without a supported-size list the camera's current preview size is returned unchanged.
        if (rawSupportedSizes == null) {
            Size defaultSize = parameters.getPreviewSize();
            return new Point(defaultSize.width, defaultSize.height);
        }
        // Sorting and pruning work on a new ArrayList, leaving the list from parameters untouched.
        List<Size> supportedPreviewSizes = new ArrayList<>(rawSupportedSizes);
        Collections.sort(supportedPreviewSizes, new Comparator<Size>() {
            @Override
            public final int compare(Size a, Size b) {
                int aPixels = a.height * a.width;
                int bPixels = b.height * b.width;
                // Descending pixel count, so after pruning index 0 is the largest size left.
                return bPixels < aPixels ? -1 : bPixels > aPixels ? 1 : 0;
            }
        });
        double screenAspectRatio = ((double) screenResolution.x) / ((double) screenResolution.y);
        Iterator<Size> it = supportedPreviewSizes.iterator();
        while (it.hasNext()) {
            Size supportedPreviewSize = it.next();
            int realWidth = supportedPreviewSize.width;
            int realHeight = supportedPreviewSize.height;
            // A size below 150400 pixels is dropped: 480x320 (153600) stays, 320x240 (76800) goes.
            if (realWidth * realHeight < 150400) {
                it.remove();
            } else {
                boolean isCandidatePortrait;
                int maybeFlippedWidth;
                int maybeFlippedHeight;
                // Portrait sizes are swapped so the longer side is the width before the ratio
                // check; the screen ratio is used as given.
                if (realWidth < realHeight) {
                    isCandidatePortrait = true;
                } else {
                    isCandidatePortrait = false;
                }
                if (isCandidatePortrait) {
                    maybeFlippedWidth = realHeight;
                } else {
                    maybeFlippedWidth = realWidth;
                }
                if (isCandidatePortrait) {
                    maybeFlippedHeight = realWidth;
                } else {
                    maybeFlippedHeight = realHeight;
                }
                double aspectRatio = ((double) maybeFlippedWidth) / ((double) maybeFlippedHeight);
                // Example with a 1280x720 screen (1.778): 1280x960 gives 1.333, is off by 0.444
                // and is removed; 1920x1080 gives 1.778 and stays.
                if (Math.abs(aspectRatio - screenAspectRatio) > 0.15d) {
                    it.remove();
                } else if (maybeFlippedWidth == screenResolution.x && maybeFlippedHeight == screenResolution.y) {
                    // Returns the size in the camera's own orientation, not the swapped one.
                    return new Point(realWidth, realHeight);
                }
            }
        }
        if (!supportedPreviewSizes.isEmpty()) {
            Size largestPreview = supportedPreviewSizes.get(0);
            return new Point(largestPreview.width, largestPreview.height);
        }
        // Every candidate was filtered out, so the current preview size is used.
        Size defaultPreview = parameters.getPreviewSize();
        return new Point(defaultPreview.width, defaultPreview.height);
    }
}
