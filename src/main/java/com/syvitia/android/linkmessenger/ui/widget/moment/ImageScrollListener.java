/*
 * Pauses the shared ImageLoader while the list is touched or flung and resumes it once the list is
 * idle. It also remembers the last first-visible index and, when that index changes, reports a
 * position and direction to a ScrollCallback.
 */
package com.syvitia.android.linkmessenger.ui.widget.moment;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.nostra13.universalimageloader.core.ImageLoader;

public final class ImageScrollListener implements OnScrollListener {

	private final ImageLoader imageLoader;

	private final boolean pauseOnScroll;
	private final boolean pauseOnFling;
	private final OnScrollListener externalListener;

	/**
	 * Starts at 0, so the first scroll to a non-zero index counts as the index growing.
	 */
	private int lastFirstItem = 0;

	private ScrollCallback callback;

	// The flag arguments are ignored: loading always pauses while the list moves
	public ImageScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling, ScrollCallback callback) {
		this(imageLoader, true, true, null, callback);
	}

	private ImageScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling, OnScrollListener customListener, ScrollCallback callback) {
		this.imageLoader = imageLoader;
		this.pauseOnScroll = true;
		this.pauseOnFling = true;
		externalListener = null;
		this.callback = callback;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				imageLoader.resume();
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				imageLoader.pause();
				break;
			case OnScrollListener.SCROLL_STATE_FLING:
				imageLoader.pause();
				break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Returns early at the top of the list without updating lastFirstItem, so returning to
		// index 0 is never reported.
		if (null == callback || firstVisibleItem == 0 || lastFirstItem == firstVisibleItem) {
			return;
		}
		boolean scrollingUp;
		// scrollingUp is true when the first visible index grows; for example, moving from 3 to 5
		// reports pos 5 with true.
		if (firstVisibleItem < lastFirstItem) {
			scrollingUp = false;
		} else {
			scrollingUp = true;
		}
		lastFirstItem = firstVisibleItem;
		if (scrollingUp) {
			callback.onPositionChanged(lastFirstItem, true, firstVisibleItem, visibleItemCount, totalItemCount);
		} else {
			// When the index shrinks, the reported position is the first item past the visible
			// window; for example, moving from 5 to 2 with 4 items visible reports pos 6 with
			// false.
			callback.onPositionChanged(lastFirstItem + visibleItemCount, false, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	public interface ScrollCallback {
		public void onPositionChanged(int pos, boolean scrollingUp, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}
}
