package in.srain.cube.views.loadmore;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Stand-in for cube-sdk's LoadMoreListViewContainer in the form this app uses: it wraps a ListView
 * it is given (the served one is a layout around its list). The footer view is added to the list;
 * when the list is scrolled to its last row and more is to come, the handler is asked for the next
 * page, or, without auto loading, the footer offers a click that does so.
 */
public class LoadMoreListViewContainer implements LoadMoreContainer {

    private final ListView listView;
    private View footerView;
    private LoadMoreUIHandler uiHandler;
    private LoadMoreHandler handler;
    private AbsListView.OnScrollListener scrollListener;
    private boolean autoLoadMore = true;
    private boolean loading;
    private boolean hasMore = true;
    private boolean reachedEnd;

    public LoadMoreListViewContainer(ListView listView) {
        this.listView = listView;
    }

    @Override
    public void setLoadMoreView(View view) {
        if (footerView != null && footerView != view) {
            listView.removeFooterView(footerView);
        }
        footerView = view;
        if (view != null && view.getParent() == null) {
            listView.addFooterView(view, null, false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tryToPerformLoadMore();
                }
            });
        }
    }

    @Override
    public void setLoadMoreUIHandler(LoadMoreUIHandler uiHandler) {
        this.uiHandler = uiHandler;
    }

    @Override
    public void setLoadMoreHandler(LoadMoreHandler handler) {
        this.handler = handler;
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    /** Its scroll events go on to setOnScrollListener's listener too. */
    @Override
    public void init() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
                if (scrollState == SCROLL_STATE_IDLE && reachedEnd) {
                    onReachBottom();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                reachedEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
            }
        });
    }

    @Override
    public void showLoading() {
        loading = true;
        if (uiHandler != null) {
            uiHandler.onLoading(this);
        }
    }

    private void onReachBottom() {
        if (loading || !hasMore) {
            return;
        }
        if (autoLoadMore) {
            tryToPerformLoadMore();
        } else if (uiHandler != null) {
            uiHandler.onWaitToLoadMore(this);
        }
    }

    private void tryToPerformLoadMore() {
        if (loading || !hasMore) {
            return;
        }
        showLoading();
        if (handler != null) {
            handler.onLoadMore(this);
        }
    }

    @Override
    public void loadMoreFinish(boolean emptyResult, boolean hasMore, String desc) {
        loading = false;
        this.hasMore = hasMore;
        if (uiHandler != null) {
            uiHandler.onLoadFinish(this, emptyResult, hasMore, desc);
        }
    }
}
