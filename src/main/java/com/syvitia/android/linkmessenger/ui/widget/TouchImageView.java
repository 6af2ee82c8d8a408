/*
 * Keeps one Matrix and applies it to the image after every gesture step. Pinches scale the matrix
 * about the fingers' focus, and single-finger moves translate it by the distance since the last
 * event. scale tracks the total zoom so pinches stop at the limits, while movement has no bounds.
 */
package com.syvitia.android.linkmessenger.ui.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image that one finger moves and two fingers zoom (between half and four times its size).
 */
public class TouchImageView extends ImageView {
    private static final float MIN_SCALE = 0.5f;
    private static final float MAX_SCALE = 4f;

    private final Matrix imageMatrix = new Matrix();
    private final PointF last = new PointF();
    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setImageMatrix only takes effect with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // Clamps the new zoom, then recomputes the factor actually applied: at scale 3.5 a
                // factor of 1.5 would give 5.25, which is held to 4, so the applied factor is
                // 4/3.5, about 1.14.
                float next = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
                factor = next / scale;
                scale = next;
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(imageMatrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            last.set(event.getX(), event.getY());
            break;
        case MotionEvent.ACTION_MOVE:
            // Moves are skipped during a pinch and with more than one finger, so a zoom does not
            // also shift the image.
            if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                imageMatrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                setImageMatrix(imageMatrix);
            }
            // Updated even when nothing moved, so the next drag measures from the latest point and
            // does not jump after a pinch.
            last.set(event.getX(), event.getY());
            break;
        default:
            break;
        }
        // Always consumes the touch, so parents and click listeners get no events from this view.
        return true;
    }
}
