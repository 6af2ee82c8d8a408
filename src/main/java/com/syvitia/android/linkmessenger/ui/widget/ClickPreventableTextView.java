/*
 * A TextView that lets its movement method, such as a link handler, see every touch while keeping
 * the view's own click listener under its control. setOnClickListener stores the caller's listener
 * and registers the view itself. That lets onClick drop exactly one click whenever ignoreNextClick
 * has been set, and forward the clicks after it. Long clicks are consumed by a listener that does
 * nothing. Measuring, gravity changes and setText retry with the text as a plain String when
 * ArrayIndexOutOfBoundsException is thrown.
 */
package com.syvitia.android.linkmessenger.ui.widget;

import android.content.Context;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 类说明： 解决TextView与OnClickListener事件冲突
 */
public class ClickPreventableTextView extends TextView implements View.OnClickListener {

    private OnClickListener clickListener;
    /**
     * onClick resets this when it drops a click.
     */
    public boolean ignoreNextClick;
    /**
     * True only while super.onTouchEvent runs, so code it triggers can tell it is inside this
     * view's touch handling.
     */
    public boolean inTouchEvent;

    public ClickPreventableTextView(Context context) {
        super(context);
        disableLongClick();
    }

    public ClickPreventableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        disableLongClick();
    }

    public ClickPreventableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        disableLongClick();
    }

    private void disableLongClick() {
        this.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.getMovementMethod() != null) {
            // The movement method sees the event first; the text is expected to be Spannable
            // whenever a movement method is set.
            this.getMovementMethod().onTouchEvent(this, (Spannable) this.getText(), event);
        }
        this.inTouchEvent = true;
        boolean result = super.onTouchEvent(event);
        this.inTouchEvent = false;
        return result;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
        // Registers this view as the real listener so every click passes through onClick.
        super.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (this.ignoreNextClick) {
            this.ignoreNextClick = false;
            return;
        }
        if (this.clickListener != null) {
            this.clickListener.onClick(v);
        }
    }

    @Override
    protected void onMeasure(int measureX, int measureY) {
        try {
            super.onMeasure(measureX, measureY);
        } catch (ArrayIndexOutOfBoundsException e) {
            // Replacing the text with a String drops its spans before measuring again.
            this.setText(this.getText().toString());
            super.onMeasure(measureX, measureY);
        }
    }

    @Override
    public void setGravity(int gravity) {
        try {
            super.setGravity(gravity);
        } catch (ArrayIndexOutOfBoundsException e) {
            this.setText(this.getText().toString());
            super.setGravity(gravity);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        try {
            super.setText(text, type);
        } catch (ArrayIndexOutOfBoundsException e) {
            this.setText(text.toString());
        }
    }
}
