/*
 * Stacks a CircularProgressBar that fills the frame under a centred row of two text views, the
 * number and its unit. The view listens to its own bar: each progress change the bar reports is
 * turned into a whole percentage and written into the number. Callers therefore change progress
 * through setMax, setProgress or the bar itself and never set the number directly. Styling setters
 * act on the number and the unit separately.
 */
package com.syvitia.android.linkmessenger.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A circular progress bar with the percentage written in its middle ("42" followed by a smaller
 * unit such as "%").
 */
public class RateTextCircularProgressBar extends FrameLayout implements CircularProgressBar.ProgressListener {

    private final CircularProgressBar circularProgressBar;
    private final TextView rateText;
    private final TextView unitText;

    public RateTextCircularProgressBar(Context context) {
        this(context, null);
    }

    public RateTextCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        circularProgressBar = new CircularProgressBar(context);
        // Added first so it is drawn underneath the text row.
        addView(circularProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.HORIZONTAL);
        texts.setGravity(Gravity.CENTER);
        rateText = new TextView(context);
        unitText = new TextView(context);
        texts.addView(rateText);
        texts.addView(unitText);
        // Wrap-content with centre gravity keeps the number and unit together in the middle
        // however wide the number grows.
        addView(texts, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The number changes only through this listener, so it always shows what the bar last
        // reported.
        circularProgressBar.setOnProgressChangeListener(this);
        // Shown until the bar reports its first change.
        rateText.setText("0");
    }

    public CircularProgressBar getCircularProgressBar() {
        return circularProgressBar;
    }

    public void setMax(int max) {
        circularProgressBar.setMax(max);
    }

    public void setProgress(int progress) {
        circularProgressBar.setProgress(progress);
    }

    public void setCirCleWidth(float width) {
        circularProgressBar.setCircleWidth(width);
    }

    /** Size of the number, in pixels. */
    public void setTextSize(float size) {
        rateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /** Colour of the number, as a colour resource. */
    public void setTextColor(int colorResId) {
        // Expects a colour resource id, which is resolved to a colour here.
        rateText.setTextColor(getResources().getColor(colorResId));
    }

    public void setUnitText(String unit) {
        unitText.setText(unit);
    }

    public void setUnitTextSize(float size) {
        unitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setUnitTextColor(int colorResId) {
        unitText.setTextColor(getResources().getColor(colorResId));
    }

    @Override
    public void onProgressChanged(int maxProgress, int progress, float percent) {
        // percent is treated as a 0..1 fraction and rounded to a whole number: 0.426 shows 43 and
        // 0.424 shows 42.
        rateText.setText(String.valueOf(Math.round(percent * 100)));
    }
}
