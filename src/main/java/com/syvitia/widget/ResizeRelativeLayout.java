/*
 * Passes every size change the framework reports for this layout to one optional listener, after
 * the base class has handled it.
 */
package com.syvitia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that tells a listener its new and old size, for example when the soft
 * keyboard opens or closes.
 */
public class ResizeRelativeLayout extends RelativeLayout {
    public interface OnResizeListener {
        void onResize(int w, int h, int oldw, int oldh);
    }

    /**
     * Only one listener is kept: a later setOnResizeListener replaces it, and null turns the
     * callback off.
     */
    private OnResizeListener resizeListener;

    public ResizeRelativeLayout(Context context) {
        super(context);
    }

    public ResizeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnResizeListener(OnResizeListener listener) {
        resizeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The base call runs first, so the listener hears of the change after the layout's own
        // handling. On the first layout oldw and oldh are 0.
        super.onSizeChanged(w, h, oldw, oldh);
        if (resizeListener != null) {
            resizeListener.onResize(w, h, oldw, oldh);
        }
    }
}
