/*
 * Turns the painting of all children by angle degrees about the frame's centre. Layout and touch
 * handling still use the unturned positions.
 */
package com.syvitia.android.linkmessenger.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame that draws its children turned by an angle around its centre (0 by default).
 */
public class RotateLayout extends FrameLayout {
    private float angle;

    public RotateLayout(Context context) {
        super(context);
    }

    public RotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAngle(float angle) {
        this.angle = angle;
        invalidate();
    }

    public float getAngle() {
        return angle;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // At 0 the canvas is left as it is, skipping the save and restore.
        if (angle == 0) {
            super.dispatchDraw(canvas);
            return;
        }
        // Save and restore keep the rotation from reaching anything drawn on this canvas after the
        // children.
        canvas.save();
        canvas.rotate(angle, getWidth() / 2f, getHeight() / 2f);
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
