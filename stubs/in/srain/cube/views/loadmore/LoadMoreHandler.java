package in.srain.cube.views.loadmore;

/**
 * Stand-in for cube-sdk's LoadMoreHandler (see LoadMoreContainer): loads the next page.
 */
public interface LoadMoreHandler {
    void onLoadMore(LoadMoreContainer container);
}
