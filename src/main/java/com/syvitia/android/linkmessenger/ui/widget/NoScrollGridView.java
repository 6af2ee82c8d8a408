/*
 * A GridView that measures to the full height of all its rows and drops drag events, so it can sit
 * inside a scrolling parent.
 */
package com.syvitia.android.linkmessenger.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * class name：NoScrollGridView <BR>
 * class description：继承与GridView控件，重写弱无滚动效果
 */
public class NoScrollGridView extends GridView {
    public NoScrollGridView(Context context) {
        super(context);
    }

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size the spec's size bits hold, so AT_MOST with it
        // lets the grid take the height of every row instead of scrolling.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A consumed ACTION_MOVE never reaches the grid or its cells, while down and up still pass
        // through, so taps keep working.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;// 禁止GridView滑动的时候,点击了每个格子
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }
}
