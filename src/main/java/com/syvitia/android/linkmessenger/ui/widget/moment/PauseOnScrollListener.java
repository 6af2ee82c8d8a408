/*
 * Pauses image loading while a list is scrolled by touch or flung and resumes it when the list
 * comes to rest. It also reports changes of the first visible item to a ScrollCallback, with a
 * direction and an index that depends on it. The public constructor forwards to the private one,
 * which keeps only the loader and the callback; both pause flags end up true and no extra listener
 * is stored.
 */
package com.syvitia.android.linkmessenger.ui.widget.moment;

import android.widget.AbsListView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Moment画面的滑动监听
 */
public final class PauseOnScrollListener implements
        android.widget.AbsListView.OnScrollListener {
    public static interface ScrollCallback {
        void onScrolled(int index, boolean didScrollDown,
                        int firstItem, int visibleItem, int totalItem);
    }

    /**
     * May be null, in which case onScroll reports nothing.
     */
    private ScrollCallback abstractGridListScrollCallback;

    /**
     * Last first-visible position reported; starts at 0, a value onScroll never stores because it
     * ignores position 0.
     */
    private int lastFirstVisible;

    private ImageLoader imageLoader;

    private final boolean pauseOnScroll;
    private final boolean pauseOnFling;
    private final AbsListView.OnScrollListener externalListener;

    public PauseOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling, ScrollCallback callback) {
        this(imageLoader, true, true, null, callback);
    }

    private PauseOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling, AbsListView.OnScrollListener customListener, ScrollCallback callback) {
        this.imageLoader = imageLoader;
        this.pauseOnScroll = true;
        this.pauseOnFling = true;
        this.externalListener = null;
        this.abstractGridListScrollCallback = callback;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Idle resumes; touch scroll and fling both pause; any other state changes nothing.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                imageLoader.resume();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                imageLoader.pause();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                imageLoader.pause();
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Reports only when the top item really changed and is not position 0, so reaching the
        // very top of the list is not reported.
        if (abstractGridListScrollCallback != null && firstVisibleItem != 0) {
            if (lastFirstVisible != firstVisibleItem) {
                // Worked example: moving from 3 to 5 is down and reports index 5; moving from 5 to
                // 3 with 4 items visible is up and reports 3 + 4 = 7, the position just past the
                // visible range.
                boolean didScrollDown = firstVisibleItem > lastFirstVisible;
                lastFirstVisible = firstVisibleItem;
                if (!didScrollDown) {
                    abstractGridListScrollCallback.onScrolled(lastFirstVisible
                                    + visibleItemCount, didScrollDown, firstVisibleItem,
                            visibleItemCount, totalItemCount);
                } else {
                    abstractGridListScrollCallback.onScrolled(lastFirstVisible,
                            didScrollDown, firstVisibleItem, visibleItemCount,
                            totalItemCount);
                }
            }
        }
    }
}
