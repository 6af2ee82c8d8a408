package in.srain.cube.views.loadmore;

import android.widget.AbsListView;

/**
 * Stand-in for cube-sdk's LoadMoreContainer in the form this app uses (the served cube-sdk's
 * loadMoreFinish takes no text for the footer): a list that asks its handler for the next page
 * when it is scrolled to the end.
 */
public interface LoadMoreContainer {

    /** The footer shown under the list's rows. */
    void setLoadMoreView(android.view.View view);

    void setLoadMoreUIHandler(LoadMoreUIHandler uiHandler);

    /** Starts following the list's scrolling. */
    void init();

    /** Marks a load that the owner started itself as running, and shows it in the footer. */
    void showLoading();

    /** false: reaching the end only offers "click to load more" instead of loading at once. */
    void setAutoLoadMore(boolean autoLoadMore);

    /** A listener that gets the list's scroll events too. */
    void setOnScrollListener(AbsListView.OnScrollListener listener);

    void setLoadMoreHandler(LoadMoreHandler handler);

    /** Ends a load: the footer shows desc when nothing more is to come. */
    void loadMoreFinish(boolean emptyResult, boolean hasMore, String desc);
}
