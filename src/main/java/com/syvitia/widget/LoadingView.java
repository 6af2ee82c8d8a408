/*
 * Stacks a centered spinner above an optional centered label. Both constructors run init, which
 * builds the two children once, and setText then decides whether the label takes up space.
 */
package com.syvitia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinning progress indicator with a line of text under it.
 */
public class LoadingView extends LinearLayout {
    private TextView textView;

    public LoadingView(Context context) {
        super(context);
        init(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        // GONE also drops the label from layout, so a view that never gets text shows only the
        // spinner, centered alone.
        textView.setVisibility(GONE);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(int resId) {
        setText(getContext().getText(resId));
    }

    public void setText(CharSequence text) {
        textView.setText(text);
        // Null or empty text hides the label again, so setText("") collapses it; any other text
        // shows it.
        textView.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }
}
