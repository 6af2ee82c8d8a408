package in.srain.cube.views.loadmore;

/**
 * Stand-in for cube-sdk's LoadMoreUIHandler in the form this app uses (see LoadMoreContainer): the
 * footer that shows the state of loading.
 */
public interface LoadMoreUIHandler {

    void onLoading(LoadMoreContainer container);

    void onLoadFinish(LoadMoreContainer container, boolean empty, boolean hasMore, String desc);

    void onWaitToLoadMore(LoadMoreContainer container);
}
