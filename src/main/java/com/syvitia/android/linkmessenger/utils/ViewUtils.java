/*
 * Row-view helpers for list adapters: a cached child lookup through ViewFinder, and a reset of a
 * chat bubble's long-click tag before the bubble is reused.
 */
package com.syvitia.android.linkmessenger.utils;

import android.view.View;

import com.syvitia.android.linkmessenger.R;

/**
 * View helpers of the list rows.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * A child of a recycled row, looked up once (see {@link ViewFinder}).
     */
    public static <T extends View> T findView(View convertView, int viewId) {
        return ViewFinder.findViewCached(convertView, viewId);
    }

    /**
     * Clears the long-click flag (R.id.TAG_LONG_CLICK) that a recycled bubble may still carry, so
     * the next release is not taken for the end of an old long click.
     */
    public static void setupBubbleView(View bubble) {
        if (bubble != null) {
            // Storing FALSE under the key overwrites whatever the previous bind left there; a null
            // bubble is ignored.
            bubble.setTag(R.id.TAG_LONG_CLICK, Boolean.FALSE);
        }
    }

    /**
     * Alias of setupBubbleView.
     */
    public static void prepareLongClick(View bubble) {
        setupBubbleView(bubble);
    }
}
