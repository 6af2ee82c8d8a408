/*
 * Relative layout that fits itself to an aspect ratio within the space its parent offers,
 * measuring its children at the resulting exact size. setAspectRatio inverts the ratio when the
 * hosting activity requests portrait, and it requests a layout only when the value changes.
 */
package com.syvitia.android.linkmessenger.ui.camera;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class PreviewFrameLayout extends RelativeLayout {
    private double aspectRatio;

    public PreviewFrameLayout(Context context, AttributeSet attr) {
        super(context, attr);
        // Defaults to 4:3, held as 3:4 when the activity requests portrait.
        setAspectRatio(1.3333333333333333d);
    }

    public PreviewFrameLayout(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int previewWidth = View.MeasureSpec.getSize(widthSpec);
        int previewHeight = View.MeasureSpec.getSize(heightSpec);
        int hPadding = getPaddingLeft() + getPaddingRight();
        previewWidth -= hPadding;
        int vPadding = getPaddingTop() + getPaddingBottom();
        previewHeight -= vPadding;
        // The too-large side shrinks, rounded: with ratio 0.75 and 720x1500 after padding, height
        // becomes 960 and width stays 720; padding is added back afterward.
        if (previewHeight > ((double) previewWidth) / this.aspectRatio) {
            previewHeight = (int) ((((double) previewWidth) / this.aspectRatio) + 0.5d);
        } else {
            previewWidth = (int) ((((double) previewHeight) * this.aspectRatio) + 0.5d);
        }
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(previewWidth + hPadding, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(previewHeight + vPadding, View.MeasureSpec.EXACTLY));
    }

    public void setAspectRatio(double ratio) {
        if (ratio <= 0.0d) {
            throw new IllegalArgumentException();
        }
        Activity activity = (Activity) getContext();
        // 1 is SCREEN_ORIENTATION_PORTRAIT; the context must be an Activity.
        if (activity.getRequestedOrientation() == 1) {
            ratio = 1.0d / ratio;
        }
        if (this.aspectRatio != ratio) {
            this.aspectRatio = ratio;
            requestLayout();
        }
    }
}
