/*
 * Adds a pull-down header to a list, built in code and hidden above the first row by a top padding
 * of minus its own height. While the finger moves down from the top, onTouchEvent opens the header
 * by half the finger's distance. When that reaches the header height, the release locks the header
 * open with a progress bar until finishRefresh closes it again. The list is its own scroll
 * listener: onScroll asks for more when the last row shows, then passes every scroll event on to
 * the listener set with setOnMyScrollListener. An OnScrollOverListener can consume any down, move
 * or release before the list handles it.
 */
package com.syvitia.android.linkmessenger.ui.widget.pulldown;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * List with a pull-down header: pulling the top of the list down past the header's height and
 * letting go asks for a refresh; reaching the last row asks for more.
 */
public class ScrollOverListView extends ListView implements AbsListView.OnScrollListener {

    /** Touches on the list; the refresh starts on release. */
    public interface OnScrollOverListener {
        boolean onListTouchDown(MotionEvent ev);

        boolean onListScroll(MotionEvent ev, int scrollY);

        boolean onListRelease(MotionEvent ev);
    }

    /** The last row came into view. */
    public interface OnMoreListener {
        void onLoadMore();
    }

    /** Marks a listener that loads ahead of the list's end. */
    public interface OnPreloadListener {
    }

    /**
     * Added once, in the constructor. Assigning another view here does not put it in the list, but
     * setHeaderPadding and setHeadViewState then act on the new view.
     */
    public View headerView;
    private final TextView headerText;
    private final TextView dateText;
    private final ProgressBar headerProgress;
    /**
     * 56 dp in pixels, for example 112 px at density 2. It is both the hidden offset of the header
     * and the pull distance that triggers a refresh.
     */
    private final int headerHeight;

    /** Pulling is allowed. */
    public boolean pullEnabled = true;
    /** A refresh runs: the header stays open until finishRefresh. */
    public boolean headerLocked = false;
    /** Reaching the last row asks for more. */
    public boolean footEnabled = false;
    /** The header was pulled far enough; the release starts a refresh. */
    public boolean pullTriggered = false;

    private boolean headerScrollable = true;
    /**
     * -1 means no touch start is recorded; ACTION_UP and ACTION_CANCEL reset it to -1.
     */
    private float downY = -1;
    private String dateTag;
    private OnScrollOverListener scrollOverListener;
    private OnMoreListener moreListener;
    private OnPreloadListener preloadListener;
    /**
     * Kept apart because the list must stay its own scroll listener for onScroll to ask for more.
     */
    private OnScrollListener myScrollListener;

    public ScrollOverListView(Context context) {
        super(context);
        headerHeight = (int) (56 * context.getResources().getDisplayMetrics().density);
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.CENTER);
        headerProgress = new ProgressBar(context);
        headerProgress.setVisibility(View.GONE);
        headerText = new TextView(context);
        headerText.setText(R.string.pulldown_txt_pull);
        dateText = new TextView(context);
        dateText.setVisibility(View.GONE);
        // The progress bar is a square half the header height, so it fits inside the minimum
        // height set below.
        header.addView(headerProgress, new LinearLayout.LayoutParams(headerHeight / 2, headerHeight / 2));
        header.addView(headerText);
        header.addView(dateText);
        header.setMinimumHeight(headerHeight);
        headerView = header;
        // Not selectable, so the header cannot be focused or clicked as a row.
        addHeaderView(headerView, null, false);
        // Starts closed: the negative padding equal to the height puts the header's whole content
        // above the list's top.
        setHeaderPadding(-headerHeight);
        // Calling setOnScrollListener elsewhere would replace this listener and stop onLoadMore;
        // callers use setOnMyScrollListener instead.
        super.setOnScrollListener(this);
    }

    /**
     * Only the top padding changes: -headerHeight is fully closed, 0 is fully open, and values
     * above 0 pull the header further down.
     */
    private void setHeaderPadding(int top) {
        headerView.setPadding(0, top, 0, 0);
    }

    public void setOnScrollOverListener(OnScrollOverListener listener) {
        scrollOverListener = listener;
    }

    public void setOnMoreListener(OnMoreListener listener) {
        moreListener = listener;
    }

    public void setOnPreloadListener(OnPreloadListener listener) {
        preloadListener = listener;
    }

    /** Scroll events go here; the list keeps its own scroll listener for loading more. */
    public void setOnMyScrollListener(OnScrollListener listener) {
        myScrollListener = listener;
    }

    /** The key under which the last refresh time is shown. */
    public void setDateTage(String tag) {
        dateTag = tag;
    }

    public void setDateVisiable(int visibility) {
        dateText.setVisibility(visibility);
    }

    /** With false the header stays closed: the list cannot be pulled down. */
    public void setHeaderViewsScrollable(boolean scrollable) {
        headerScrollable = scrollable;
    }

    public void setHeadViewState(int visibility) {
        headerView.setVisibility(visibility);
    }

    /**
     * The refresh is over: the header closes and shows the time.
     */
    public void finishRefresh() {
        headerLocked = false;
        pullTriggered = false;
        headerProgress.setVisibility(View.GONE);
        headerText.setText(R.string.pulldown_txt_pull);
        // The time is the device's short time format for now, shown through the updated-at string;
        // it only shows if setDateVisiable made the date visible.
        String time = DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date());
        dateText.setText(getContext().getString(R.string.pulldown_txt_updated, time));
        // Closing last, after the texts are reset, so the header never shows the refreshing text
        // while closed.
        setHeaderPadding(-headerHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // A listener that returns true consumes the down, and super never sees it.
            downY = ev.getY();
            if (scrollOverListener != null && scrollOverListener.onListTouchDown(ev)) {
                return true;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // No start was recorded, so this move becomes the start and dy begins at 0.
            if (downY < 0) {
                downY = ev.getY();
            }
            // The header opens at half the finger's speed. With headerHeight 112, a 200 px move
            // gives dy 100 and padding -12, not yet triggered; a 300 px move gives dy 150 and
            // padding 38, triggered.
            int dy = (int) ((ev.getY() - downY) / 2);
            // The header opens only while the first row, the header itself, is at position 0. A
            // pull from lower in the list only scrolls.
            if (pullEnabled && headerScrollable && !headerLocked && getFirstVisiblePosition() == 0 && dy > 0) {
                setHeaderPadding(dy - headerHeight);
                pullTriggered = dy >= headerHeight;
                headerText.setText(pullTriggered ? R.string.pulldown_txt_release : R.string.pulldown_txt_pull);
            } else if (!headerLocked && dy <= 0) {
                pullTriggered = false;
                setHeaderPadding(-headerHeight);
                headerText.setText(R.string.pulldown_txt_pull);
            }
            // The listener gets dy even when the header did not move.
            if (scrollOverListener != null && scrollOverListener.onListScroll(ev, dy)) {
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            downY = -1;
            // The release starts a refresh only once; while headerLocked is set, further releases
            // leave the header open.
            if (pullTriggered && !headerLocked) {
                headerLocked = true;
                setHeaderPadding(0);
                headerProgress.setVisibility(View.VISIBLE);
                headerText.setText(R.string.pulldown_txt_refreshing);
            } else if (!headerLocked) {
                setHeaderPadding(-headerHeight);
            }
            // pullTriggered and headerLocked are already updated here, so onListRelease can read
            // them to start loading. finishRefresh must be called to unlock the header.
            if (scrollOverListener != null && scrollOverListener.onListRelease(ev)) {
                return true;
            }
            break;
        default:
            break;
        }
        // Normal list scrolling and clicks still run unless a listener consumed the event.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (myScrollListener != null) {
            myScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes headers and footers, so nothing is asked for when the list has
        // no data rows. With 1 header and 20 rows, total is 21, and first 15 plus 6 visible
        // reaches 21 and fires. It fires on every onScroll call while the last row shows, so
        // onLoadMore may run more than once.
        if (footEnabled && moreListener != null && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            moreListener.onLoadMore();
        }
        if (myScrollListener != null) {
            // Runs after the more check, with the same values the list received.
            myScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
