package com.syvitia.android.linkmessenger.ui.widget.draglistview;

import android.graphics.Point;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Decides from gestures when to start a sort or remove drag on the list. onTouch always returns
 * false, so the ListView still gets every event.
 */
public final class DragSortTouchListener extends DragItemViewCreator
        implements View.OnTouchListener, GestureDetector.OnGestureListener {

    private DragSortListView listView2;

    private GestureDetector gestureDetector;

    private GestureDetector flingDetector;

    /**
     * List position whose drag handle was hit at ACTION_DOWN; -1 if none.
     */
    private int dragPosition = DragSortListView.INVALID_POSITION;

    /**
     * List position whose fling handle was hit at ACTION_DOWN; -1 if none.
     */
    private int flingPosition = DragSortListView.INVALID_POSITION;

    /**
     * Buffer for a handle view's screen location, int[]{x, y}.
     */
    private int[] screenLocation = new int[2];

    /**
     * Top of the item hit at ACTION_DOWN, used to get the
     * touch offset inside the item.
     */
    private int itemTop;

    /**
     * Left of the item hit at ACTION_DOWN, used to get the
     * touch offset inside the item.
     */
    private int itemLeft;

    /**
     * Horizontal position of the float view during a remove drag.
     * Reset to 0 on each ACTION_DOWN.
     */
    private int dragOffsetX;

    /**
     * ACTION_DOWN x-value, used to start a drag on long press.
     */
    private int downX;

    /**
     * ACTION_DOWN y-value, used to start a drag on long press.
     */
    private int downY;

    /**
     * Set to true on ACTION_DOWN; set to false when a scroll on a
     * fling handle moves vertically beyond the slop, so that the
     * ListView keeps scrolling.
     */
    private boolean scrollAllowed;

    /**
     * ID of the drag handle view; 0 means the whole item.
     */
    public int dragHandleId;

    /**
     * ID of the click-to-remove handle view.
     */
    private int clickHandleId;

    /**
     * How a drag is started: 0 on ACTION_DOWN, 1 on a vertical
     * scroll, 2 on a long press.
     */
    public int dragMode = 0;

    /**
     * ID of the fling-to-remove handle view.
     */
    private int flingHandleId;

    /**
     * Remove mode: 0 removes on a tap of the click handle,
     * 1 on a fling of the fling handle.
     */
    private int actionMode;

    /**
     * Set to true to allow drag-sorts. Default is true.
     */
    boolean sortEnabled = true;

    /**
     * Set to true to allow removing items. Default is false.
     */
    boolean removeEnabled = false;

    /**
     * True while a horizontal drag for removing an item is in progress.
     */
    private boolean removing = false;

    /**
     * Distance in pixels a touch must move before it counts as a scroll,
     * set from ViewConfiguration.getScaledTouchSlop().
     */
    private int touchSlop;

    private int clickPosition = DragSortListView.INVALID_POSITION;

    private boolean dragStarted = false;

    private float flingVelocity = 500;

    public DragSortTouchListener(DragSortListView view, int dHandleId, int dragStyle
            , int action, int clickHandleId, int flingHandleId) {
        super(view);
        listView2 = view;
        gestureDetector = new GestureDetector(view.getContext(), this);
        flingDetector = new GestureDetector(view.getContext(), flingListener);
        // Long press is off so this detector reports only flings; long press comes from
        // gestureDetector.
        flingDetector.setIsLongpressEnabled(false);
        touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        dragHandleId = dHandleId;
        this.clickHandleId = clickHandleId;
        this.flingHandleId = flingHandleId;
        actionMode = action;
        dragMode = dragStyle;
    }

    /**
     * Whole item as handle, drag on ACTION_DOWN, fling-to-remove mode.
     */
    public DragSortTouchListener(DragSortListView view) {
        this(view, 0, 0, 1);
    }

    private DragSortTouchListener(DragSortListView view, int dHandleId, int dragStyle, int action) {
        this(view, 0, 0, 1, 0);
    }

    private DragSortTouchListener(DragSortListView view, int dHandleId, int dragStyle, int action, int clickHandleId) {
        this(view, 0, 0, 1, 0, 0);
    }

    /**
     * Sort flags are set only while not removing and remove flags only while removing, so one drag
     * never carries both; with neither enabled the flags are 0.
     */
    private boolean startDrag(int position, int dx, int dy) {
        int dragFlags = 0;
        if (sortEnabled && !removing) {
            // vertical drag for sorting
            dragFlags |= 0x4 | 0x8;
        }
        if (removeEnabled && removing) {
            // horizontal drag for removing
            dragFlags |= 0x1 | 0x2;
        }

        boolean started = false;
        // Strips header views: position 3 with one header is adapter position 2.
        int listPosition = position - listView2.getHeaderViewsCount();
        // No drag starts outside the list's touch event or when no float view can be built;
        // dragStarted then stays false.
        if (listView2.inTouchEvent && listView2.floatViewManager != null) {
            View floatView = listView2.floatViewManager.onCreateFloatView(listPosition);
            if (floatView != null) {
                started = listView2.startDrag(listPosition, floatView, dragFlags, dx, dy);
            }
        }
        dragStarted = started;
        return dragStarted;
    }

    /**
     * Overrides to provide fling and drag functionality.
     */
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (!listView2.dragEnabled || listView2.listViewIntercepted) {
            return false;
        }
        // Every event feeds the gesture detector. The fling detector sees events only during a
        // started remove drag in fling mode.
        gestureDetector.onTouchEvent(ev);
        if (removeEnabled && dragStarted && actionMode == 1) {
            flingDetector.onTouchEvent(ev);
        }
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (removeEnabled && removing) {
                    // Absolute offset: on a 1080 px wide list the item is removed once it has
                    // moved more than 540 px either way.
                    int w = dragOffsetX >= 0 ? dragOffsetX : -dragOffsetX;
                    int removePoint = listView2.getWidth() / 2;
                    if (w > removePoint) {
                        listView2.stopDrag(true, 0);
                    }
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                // UP falls through to here, so both end states clear the flags for the next
                // gesture.
                removing = false;
                dragStarted = false;
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
        if (removeEnabled && removing) {
            // The float position is kept only during a remove drag; ACTION_UP and the fling check
            // read it.
            dragOffsetX = floatPoint.x;
        }
    }

    /**
     * Returns the list position of the item under the touch if the touch
     * lies within the item's handle view (the item itself when handleId
     * is 0), else -1.
     */
    private int hitTestHandle(MotionEvent ev, int handleId) {
        // get x and y (adjusted for any scrolling)
        int x = (int) ev.getX();
        int y = (int) ev.getY();

        // ListView item position that was dragged
        int itemDragged = listView2.pointToPosition(x, y);

        // check if we have an item and if it has a dragHandle view
        int headerCount = listView2.getHeaderViewsCount();
        int footerCount = listView2.getFooterViewsCount();
        int count = listView2.getCount();
        // Header and footer rows never count as hits.
        if (itemDragged != DragSortListView.INVALID_POSITION &&
                itemDragged >= headerCount && itemDragged < count - footerCount) {
            // pointToPosition gives an adapter position; child views are indexed from the first
            // visible one.
            View item = listView2.getChildAt(itemDragged - listView2.getFirstVisiblePosition());

            int rawX = (int) ev.getRawX();
            int rawY = (int) ev.getRawY();

            View dragHandle = item;
            if (handleId != 0) {
                dragHandle = item.findViewById(handleId);
            }

            if (dragHandle != null) {
                dragHandle.getLocationOnScreen(screenLocation);

                // Strict bounds: a touch on the handle's first or last pixel row or column misses.
                if ((rawX > screenLocation[0] && rawY > screenLocation[1]
                        && rawX < screenLocation[0] + dragHandle.getWidth())
                        && (rawY < screenLocation[1] + dragHandle.getHeight())) {
                    // Side effect: a hit stores the item's left/top, which later drag offsets are
                    // measured from.
                    itemLeft = item.getLeft();
                    itemTop = item.getTop();

                    return itemDragged;
                }
            }
        }

        return DragSortListView.INVALID_POSITION;
    }

    @Override
    public boolean onDown(MotionEvent ev) {

        if (removeEnabled && actionMode == 0) {
            clickPosition = hitTestHandle(ev, clickHandleId);
        }

        dragPosition = hitTestHandle(ev, dragHandleId);
        if (dragPosition != DragSortListView.INVALID_POSITION) {
            if (dragMode == 0) {
                // dx/dy are the touch offset inside the item, so the float view keeps the finger
                // at the same spot.
                startDrag(dragPosition, (int) ev.getX() - itemLeft, (int) ev.getY() - itemTop);
            }
        }
        removing = false;
        scrollAllowed = true;
        dragOffsetX = 0;

        // Fling handles are only tested in fling mode; otherwise flingPosition is -1 and onScroll
        // ignores it.
        flingPosition = (actionMode == 1)
                ? hitTestHandle(ev, flingHandleId)
                : DragSortListView.INVALID_POSITION;
        return true;
    }

    /**
     * Overrides to provide fling and drag functionality.
     */
    @Override
    public boolean onScroll(MotionEvent ev1, MotionEvent ev2, float distanceX, float distanceY) {
        int x1 = (int) ev1.getX();
        int y1 = (int) ev1.getY();
        int x2 = (int) ev2.getX();
        int y2 = (int) ev2.getY();
        int deltaX = x2 - itemLeft;
        int deltaY = y2 - itemTop;
        // Scrolls act only before any drag starts, only over a hit handle, and only until a
        // vertical move on a fling handle hands the gesture to the list.
        if (scrollAllowed && !dragStarted &&
                (dragPosition != DragSortListView.INVALID_POSITION ||
                        flingPosition != DragSortListView.INVALID_POSITION)
                ) {
            if (dragPosition != DragSortListView.INVALID_POSITION) {
                if (dragMode == 1 && Math.abs(y2 - y1) > touchSlop && sortEnabled) {
                    startDrag(dragPosition, deltaX, deltaY);
                } else if (dragMode != 0 && Math.abs(x2 - x1) > touchSlop && removeEnabled) {
                    removing = true;
                    startDrag(flingPosition, deltaX, deltaY);
                }
            } else if (flingPosition != DragSortListView.INVALID_POSITION) {
                if (Math.abs(x2 - x1) > touchSlop && removeEnabled) {
                    removing = true;
                    startDrag(flingPosition, deltaX, deltaY);
                } else if (Math.abs(y2 - y1) > touchSlop) {
                    // Gives up for the rest of this gesture; ACTION_DOWN sets it back to true.
                    scrollAllowed = false;
                }
            }
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
        if (dragPosition != DragSortListView.INVALID_POSITION &&
                dragMode == 2) {
            listView2.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
            // downX/downY were stored in onTouch at ACTION_DOWN, before the long-press timeout
            // fires.
            startDrag(dragPosition, downX - itemLeft, downY - itemTop);
        }
    }

    /**
     * Flings slower than flingVelocity (500) are ignored. With w = 1000, minPos = 200: a right
     * fling removes unless the view already sits at -200 or further left, and the mirror holds for
     * a left fling. removing is cleared either way.
     */
    private GestureDetector.OnGestureListener flingListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (removeEnabled && removing) {
                int w = listView2.getWidth();
                int minPos = w / 5;
                if (velocityX > flingVelocity) {
                    if (dragOffsetX > -minPos) {
                        listView2.stopDrag(true, velocityX);
                    }
                } else if (velocityX < -flingVelocity) {
                    if (dragOffsetX < minPos) {
                        listView2.stopDrag(true, velocityX);
                    }
                }
                removing = false;
            }
            return false;
        }
    };

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // List flings are not handled here; remove flings go through flingListener only.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        if (removeEnabled && actionMode == 0) {
            if (clickPosition != DragSortListView.INVALID_POSITION) {
                listView2.useRemoveVelocity = false;
                // clickPosition is an adapter position including headers; removeItem takes one
                // without them.
                listView2.removeItem(clickPosition - listView2.getHeaderViewsCount(), 0);
            }
        }
        return true;
    }
}
