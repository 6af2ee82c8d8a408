/*
 * Drives a list's load-more footer. The constructor inflates a layout that holds a status text and
 * a progress indicator. The three load-more callbacks then switch the footer's visibility and text
 * as the container reports loading, waiting for a tap, or a finished load.
 */
package com.syvitia.android.linkmessenger.ui.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreUIHandler;

public class LoadMoreFooterView extends FrameLayout implements LoadMoreUIHandler {
    private TextView statusText;
    private View loadingProgress;

    public LoadMoreFooterView(Context context) {
        this(context, null);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_ptr_load_more_footer, this);
        statusText = (TextView) findViewById(R.id.tv_ptr_load_more_state);
        loadingProgress = findViewById(R.id.pb_ptr_load_more_loading);
    }


    @Override
    public final void onLoading(LoadMoreContainer container) {
        // The footer is made visible again here because an earlier finish with more data pending
        // may have hidden it.
        setVisibility(View.VISIBLE);
        statusText.setText(R.string.custom_listview_txt_loadmore);
        loadingProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onLoadFinish(LoadMoreContainer container, boolean empty, boolean hasMore, String desc) {

        // When more data remains, the whole footer is hidden. Otherwise it stays shown with desc
        // as its message.
        loadingProgress.setVisibility(View.GONE);
        if (hasMore) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            statusText.setText(desc);
        }

    }

    @Override
    public final void onWaitToLoadMore(LoadMoreContainer container) {
        setVisibility(View.VISIBLE);
        // Tap-to-load state: the text prompts the user and the spinner is hidden, since nothing is
        // loading yet.
        statusText.setText(R.string.cube_views_load_more_click_to_load_more);
        loadingProgress.setVisibility(View.GONE);
    }
}
