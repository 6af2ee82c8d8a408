/*
 * Inflates the empty-comment layout once, stretches it to fill this LinearLayout, and starts
 * hidden, so the owner must make it visible when there is nothing to list.
 */
package com.syvitia.android.linkmessenger.ui.widget.moment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.syvitia.android.linkmessenger.R;

/**
 * 评论空白处理画面
 *
 */
public class CommentEmptyLayout extends LinearLayout {
    public CommentEmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommentEmptyLayout(Context context) {
        super(context);
        init();
    }

    private void init() {
        View mainLayout = LayoutInflater.from(getContext()).inflate(R.layout.layout_comment_empty, null);
        // Inflating with a null parent drops the layout root's own params, so these fill-parent
        // params are the ones that apply.
        addView(mainLayout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        setVisibility(GONE);
    }
}
