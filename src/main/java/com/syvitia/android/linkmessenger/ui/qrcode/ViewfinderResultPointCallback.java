/*
 * Collects the candidate points the decoder reports into the viewfinder's shared list, capped at
 * twenty, with the oldest dropped first.
 */
package com.syvitia.android.linkmessenger.ui.qrcode;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * Points the decoder found on the way; the viewfinder keeps the latest few.
 */
final class ViewfinderResultPointCallback implements ResultPointCallback {
    private static final int MAX_POINTS = 20;

    private final ViewfinderView viewfinderView;

    ViewfinderResultPointCallback(ViewfinderView viewfinderView) {
        this.viewfinderView = viewfinderView;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        java.util.List<ResultPoint> points = viewfinderView.possibleResultPoints;
        // The list is locked because other code may use it while the decoder adds points.
        synchronized (points) {
            points.add(point);
            if (points.size() > MAX_POINTS) {
                points.remove(0);
            }
        }
    }
}
