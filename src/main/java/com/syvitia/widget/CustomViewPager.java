/*
 * Passes its new size to a listener one message later. In its default compat mode it wraps both
 * touch entry points, so an IllegalArgumentException thrown inside them becomes an unhandled
 * event; setCompatTouchEvent(false) lets the exception propagate.
 */
package com.syvitia.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that reports its size and, in compat touch mode (the default), drops the
 * IllegalArgumentException that ViewPager throws for a lost pointer during multi-touch.
 */
public class CustomViewPager extends ViewPager {
    /** Told the pager's size whenever it changes. */
    public interface OnWidthChangeListener {
        void onWidthChanged(int w, int h);
    }

    private OnWidthChangeListener sizeListener;
    private boolean compatTouchEvent = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangedListener(OnWidthChangeListener listener) {
        sizeListener = listener;
    }

    public void setCompatTouchEvent(boolean compat) {
        compatTouchEvent = compat;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeListener != null) {
            // After this layout pass: the listener may change the pages, and a layout asked for
            // during one is dropped.
            final OnWidthChangeListener listener = sizeListener;
            // The listener was captured above, so replacing or clearing it before the post runs
            // does not stop this call.
            post(() -> listener.onWidthChanged(w, h));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With compat mode off, the exception reaches the caller.
        if (!compatTouchEvent) {
            return super.onInterceptTouchEvent(ev);
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false means the pager does not take the gesture from its children.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!compatTouchEvent) {
            return super.onTouchEvent(ev);
        }
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false reports the event as not handled by the pager.
            return false;
        }
    }
}
