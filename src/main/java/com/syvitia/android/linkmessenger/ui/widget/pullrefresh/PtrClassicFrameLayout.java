/*
 * Pull-to-refresh frame that, once inflated, installs a classic header as both the header view and
 * a UI handler. It can also wrap its first ListView child in a load-more container with a
 * LoadMoreFooterView footer. The header exists only after onFinishInflate, so the header setters
 * do nothing before then, and setupAlphaWithSlide needs it to have run. The owner must call
 * initLoadMoreContainer after the children are inflated; until a ListView is found,
 * getLoadMoreContainer returns null.
 */
package com.syvitia.android.linkmessenger.ui.widget.pullrefresh;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrFrameLayout;

public class PtrClassicFrameLayout extends PtrFrameLayout {

    private PtrClassicDefaultHeader header;
    //加载更多
    private LoadMoreListViewContainer loadMoreContainer;

    public PtrClassicFrameLayout(Context context) {
        super(context);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // A new header is built on each inflation and serves both as the displayed header and as a
        // handler for pull events.
        header = new PtrClassicDefaultHeader(getContext());
        setHeaderView(header);
        // Appends the header to the end of the handler chain unless it is already registered.
        addPtrUIHandler(header);
    }

    public final void initLoadMoreContainer() {
        // Only the first ListView among the direct children is used. Nested lists are not
        // searched, and when there is no ListView nothing is set up.
        int count = getChildCount();
        ListView listView = null;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof ListView) {
                listView = (ListView) child;
                break;
            }
        }

        if (listView != null) {
            // Each call builds a fresh container and footer, replacing any earlier reference.
            loadMoreContainer = new LoadMoreListViewContainer(listView);
            LoadMoreFooterView loadMoreFooterView = new LoadMoreFooterView(getContext());
            // The footer starts GONE, so nothing shows below the list until the first load-more
            // callback.
            loadMoreFooterView.setVisibility(View.GONE);
            loadMoreContainer.setLoadMoreView(loadMoreFooterView);
            loadMoreContainer.setLoadMoreUIHandler(loadMoreFooterView);
            setupLoadMoreContainer(loadMoreContainer);
        }
    }


    /**
     * Sets the load-more container up for this frame: it starts following the list's scrolling.
     */
    private void setupLoadMoreContainer(LoadMoreListViewContainer container) {
        container.init();
    }

    /**
     * Null until initLoadMoreContainer has found a ListView.
     */
    public LoadMoreContainer getLoadMoreContainer() {
        return loadMoreContainer;
    }

    public PtrClassicDefaultHeader getHeader() {
        return header;
    }

    public void setLastUpdateTimeKey(String key) {
        // The header is null only before onFinishInflate, and then the key is dropped.
        if (header != null) {
            header.setLastUpdateTimeKey(key);
        }
    }

    public void setLastUpdateTimeRelateObject(Object object) {
        if (header != null) {
            header.setLastUpdateTimeRelateObject(object);
        }
    }

    /**
     * Fades alphaView out as the header is pulled. getHeader() is dereferenced, so onFinishInflate
     * must have run first. Below Honeycomb no listener is installed, since setAlpha is not
     * available there.
     */
    public void setupAlphaWithSlide(final View alphaView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getHeader().setOnSlideListener(new PtrClassicDefaultHeader.OnSlideListener() {
                @Override
                public final void onSlide(boolean slideUp, int currentPos, int mTotalSlideHeight) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && alphaView.getVisibility() == View.VISIBLE) {
                        // Alpha falls linearly from 1 to 0 over the pull distance that triggers a
                        // refresh. With an offset of 100 px and currentPos 40, alpha is 1 - 40/100
                        // = 0.6; past 100 it stays 0. Views that are not VISIBLE keep their alpha.
                        float mOffsetToRefresh = getOffsetToRefresh();
                        if (currentPos <= mOffsetToRefresh) {
                            alphaView.setAlpha(1 - currentPos / mOffsetToRefresh);
                        } else {
                            alphaView.setAlpha(0);
                        }

                    }
                }
            });
        }
    }
}
