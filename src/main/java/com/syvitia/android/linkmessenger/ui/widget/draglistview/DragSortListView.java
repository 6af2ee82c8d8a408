/*
 * Draws a float view over a ListView and moves it with the finger while a row is dragged.
 * startDrag measures and lays out the given view and stores the source row. While a float view
 * exists, the list intercepts every touch and moves track the finger. Lifting the finger maps its
 * y to a row and tells the drop listener. clearDrag ends every drag path and hands the view back
 * to the manager. Positions count adapter rows only, without headers.
 */
package com.syvitia.android.linkmessenger.ui.widget.draglistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * List whose rows can be dragged to another place. A drag starts through startDrag (the touch
 * listener decides when); the float view follows the finger and the drop listener is told the
 * source and target rows when the finger lifts.
 */
public class DragSortListView extends ListView {

    /** Builds the view that follows the finger during a drag. */
    public interface FloatViewManager {
        View onCreateFloatView(int position);

        void onDragFloatView(View floatView, Point location, Point touch);

        void onDestroyFloatView(View floatView);
    }

    /** A row was dragged from one position to another (positions without headers). */
    public interface DropListener {
        void drop(int from, int to);
    }

    /**
     * Told as the float view moves and when it is destroyed; the view itself comes from
     * startDrag's caller.
     */
    public FloatViewManager floatViewManager;
    private DropListener dropListener;

    /** Drags are allowed. */
    public boolean dragEnabled = true;
    /** True while a touch sequence is going on. */
    public boolean inTouchEvent = false;
    /** True once the list itself took the touch (scrolling), so no drag starts. */
    public boolean listViewIntercepted = false;
    /** Whether the last removal came from a fling. */
    public boolean useRemoveVelocity = false;

    /**
     * Non-null exactly while a drag is on; touch, drawing and stopping all branch on it.
     */
    private View floatView;
    private int dragFrom = INVALID_POSITION;
    /**
     * The finger's distance below the float view's top, so the view keeps its grip point: a finger
     * at y 300 with deltaY 20 puts the view's top at 280.
     */
    private int deltaY;
    private final Point floatLocation = new Point();
    private final Point touchPoint = new Point();

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFloatViewManager(FloatViewManager manager) {
        floatViewManager = manager;
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    /**
     * Starts dragging the row at the position (without headers) with the given float view.
     */
    public boolean startDrag(int position, View view, int dragFlags, int deltaX, int deltaY) {
        // Refuses when drags are off, no view is given, a drag is already on, or the position is
        // outside the rows between headers and footers. With 1 header, 10 rows and 1 footer,
        // getCount is 12 and positions 0..9 pass.
        if (!dragEnabled || view == null || floatView != null || position < 0
                || position >= getCount() - getHeaderViewsCount() - getFooterViewsCount()) {
            return false;
        }
        dragFrom = position;
        floatView = view;
        this.deltaY = deltaY;
        // Uses the list's width once it is laid out, else the view's own layout width; a negative
        // value such as MATCH_PARENT is raised to 0 by the max below.
        int width = getWidth() > 0 ? getWidth() : view.getLayoutParams() != null ? view.getLayoutParams().width : 0;
        // The float view is only drawn here, never added as a child, so it must be measured and
        // laid out by hand to have a size.
        view.measure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        invalidate();
        return true;
    }

    /**
     * Ends the drag: with remove the row is taken out (removeItem), otherwise it is dropped where
     * the finger is.
     */
    public boolean stopDrag(boolean remove, float velocityX) {
        if (floatView == null) {
            return false;
        }
        // A removal skips the drop listener entirely.
        if (remove) {
            removeItem(dragFrom, velocityX);
        } else {
            int to = positionAt(touchPoint.y);
            // A drop onto its own row still calls the listener, with from equal to to. to is
            // INVALID_POSITION only when the list has no rows.
            if (dropListener != null && to != INVALID_POSITION) {
                dropListener.drop(dragFrom, to);
            }
            clearDrag();
        }
        return true;
    }

    /**
     * Takes the dragged row out of the drag without dropping it anywhere.
     */
    public void removeItem(int which, float velocityX) {
        // A non-zero velocity in either direction counts as a fling.
        useRemoveVelocity = velocityX != 0;
        clearDrag();
    }

    private void clearDrag() {
        // The manager is told while floatView still points at the view.
        if (floatView != null && floatViewManager != null) {
            floatViewManager.onDestroyFloatView(floatView);
        }
        floatView = null;
        dragFrom = INVALID_POSITION;
        invalidate();
    }

    private int positionAt(int y) {
        int position = pointToPosition(getWidth() / 2, y);
        if (position == INVALID_POSITION) {
            // Off the rows, a touch above the top maps to the first row; anywhere else, below the
            // last row or over a gap, maps to the last row.
            return y < 0 ? 0 : getCount() - getHeaderViewsCount() - getFooterViewsCount() - 1;
        }
        // Header rows come off so the result counts adapter rows, and it is then clamped: a touch
        // on a header gives 0, and one on a footer gives the last row.
        position -= getHeaderViewsCount();
        int last = getCount() - getHeaderViewsCount() - getFooterViewsCount() - 1;
        return Math.max(0, Math.min(position, last));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            inTouchEvent = true;
            listViewIntercepted = false;
        }
        // During a drag every event is taken from the children; otherwise the list decides, and a
        // touch it takes for scrolling is recorded.
        boolean intercepted = floatView != null || super.onInterceptTouchEvent(ev);
        if (intercepted && floatView == null) {
            listViewIntercepted = true;
        }
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Recorded first so that stopDrag's positionAt sees the lift point.
        touchPoint.set((int) ev.getX(), (int) ev.getY());
        if (floatView != null) {
            switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // x stays 0, so the float view moves only up and down.
                floatLocation.set(0, (int) ev.getY() - deltaY);
                if (floatViewManager != null) {
                    floatViewManager.onDragFloatView(floatView, floatLocation, touchPoint);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                stopDrag(false, 0);
                inTouchEvent = false;
                return true;
            // A cancelled gesture clears the drag without a drop.
            case MotionEvent.ACTION_CANCEL:
                clearDrag();
                inTouchEvent = false;
                return true;
            // Other actions, such as extra fingers, are consumed and ignored during a drag.
            default:
                return true;
            }
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            inTouchEvent = false;
        }
        // Without a drag, the list handles the touch normally.
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the rows so it sits on top, shifted to floatLocation.
        if (floatView != null) {
            canvas.save();
            canvas.translate(floatLocation.x, floatLocation.y);
            floatView.draw(canvas);
            canvas.restore();
        }
    }
}
