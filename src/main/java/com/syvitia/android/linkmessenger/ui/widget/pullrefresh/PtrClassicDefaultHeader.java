/*
 * Extends the library's classic pull-to-refresh header. Each time the frame moves the header, the
 * library header updates its own display first, then a listener, if set, learns the direction,
 * current offset and header height.
 */
package com.syvitia.android.linkmessenger.ui.widget.pullrefresh;

import android.content.Context;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * The classic pull-to-refresh header that also reports each move of the pull to a listener.
 */
public class PtrClassicDefaultHeader extends in.srain.cube.views.ptr.PtrClassicDefaultHeader {

    /**
     * Told where the pull is on every move: whether it moves up, the current offset and the
     * header height.
     */
    public interface OnSlideListener {
        void onSlide(boolean slideUp, int currentPos, int totalSlideHeight);
    }

    private OnSlideListener slideListener;

    public PtrClassicDefaultHeader(Context context) {
        super(context);
    }

    public void setOnSlideListener(OnSlideListener listener) {
        slideListener = listener;
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        // The library's header updates its own display before the listener hears of the move.
        super.onUIPositionChange(frame, isUnderTouch, status, ptrIndicator);
        if (slideListener != null) {
            // Up means the current offset is smaller than the last one; an unchanged offset counts
            // as not up. The offset is read from the same indicator the frame passes in.
            boolean slideUp = ptrIndicator.getCurrentPosY() < ptrIndicator.getLastPosY();
            slideListener.onSlide(slideUp, ptrIndicator.getCurrentPosY(), ptrIndicator.getHeaderHeight());
        }
    }
}
