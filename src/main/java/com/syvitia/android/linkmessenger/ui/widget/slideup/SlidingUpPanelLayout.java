/*
 * Lays out two children: the first fills the layout, and the second, the panel, is placed with its
 * top set by slideOffset. setPanelState jumps to a state. smoothSlideTo animates slideOffset over
 * 200 ms, calling moveTo on each frame and settle at the end, which picks the state from the final
 * offset. A vertical drag on the panel maps finger distance to offset in onTouchEvent; on release
 * the panel slides to the nearest of collapsed, anchor and expanded. Children after the second are
 * measured but never laid out.
 */
package com.syvitia.android.linkmessenger.ui.widget.slideup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Holds the main content (first child) and a panel (second child) that slides up over it from the
 * bottom: collapsed, anchored at a part of the height, expanded over everything, or hidden. The
 * panel can be dragged with a finger while touch is enabled.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    /**
     * DRAGGING is only set while the finger moves, and setPanelState ignores it. HIDDEN puts the
     * panel below the bottom whatever the offset.
     */
    public enum PanelState {
        EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING
    }

    /** Told where the panel is while it moves and when it settles. */
    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelAnchored(View panel);

        void onPanelHidden(View panel);
    }

    private PanelSlideListener listener;
    private PanelState state = PanelState.COLLAPSED;
    /** 0 collapsed, 1 expanded. */
    private float slideOffset = 0f;
    /**
     * The default of 1 makes anchored the same as expanded until setAnchorPoint changes it.
     */
    private float anchorPoint = 1f;
    /**
     * With the default 0, the collapsed panel sits entirely below the bottom edge.
     */
    private int panelHeight = 0;
    private boolean touchEnabled = true;
    private boolean dragViewTouchEvents = false;
    private float downY;
    /**
     * The offset when the finger went down; moves are measured from it, not from the last move.
     */
    private float downOffset;
    private boolean dragging;
    private final int touchSlop;
    /**
     * Only one slide runs at a time. Cancelling a running slide still runs its end listener, so
     * settle for the old target happens before the new slide starts.
     */
    private ValueAnimator animator;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        this.listener = listener;
    }

    /** Where ANCHORED stops, as a part of the height (0 to 1). */
    public void setAnchorPoint(float anchorPoint) {
        // Values outside 0 (exclusive) to 1 are ignored and the old anchor stays.
        if (anchorPoint > 0 && anchorPoint <= 1) {
            this.anchorPoint = anchorPoint;
        }
    }

    /** The height of the panel that shows while collapsed, in pixels. */
    public void setPanelHeight(int height) {
        panelHeight = height;
        requestLayout();
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /** With true, the touches on the panel also reach the panel's own views. */
    public void setEnableDragViewTouchEvents(boolean enabled) {
        dragViewTouchEvents = enabled;
    }

    public PanelState getPanelState() {
        return state;
    }

    /** Moves the panel to the state at once. */
    public void setPanelState(PanelState newState) {
        // HIDDEN falls to the default branch and keeps the current offset, so a later state change
        // starts from it.
        if (newState == null || newState == PanelState.DRAGGING) {
            return;
        }
        switch (newState) {
        case EXPANDED:
            slideOffset = 1f;
            break;
        case ANCHORED:
            slideOffset = anchorPoint;
            break;
        case COLLAPSED:
            slideOffset = 0f;
            break;
        default:
            break;
        }
        // The listener is told even if the state did not change.
        setState(newState);
        requestLayout();
    }

    /**
     * Slides the panel to the offset (0 collapsed, 1 expanded); true when it moves.
     */
    public boolean smoothSlideTo(float offset, int velocity) {
        // The target is clamped first: smoothSlideTo(1.5, v) slides to 1 and settles as EXPANDED.
        final float target = Math.max(0f, Math.min(1f, offset));
        if (getChildCount() < 2) {
            return false;
        }
        if (animator != null) {
            animator.cancel();
        }
        // Starts from the current offset, so a slide begun mid-drag or mid-animation moves on from
        // where the panel is.
        animator = ValueAnimator.ofFloat(slideOffset, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The state is not changed per frame: after a drag it stays DRAGGING until settle
                // runs.
                moveTo((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                settle(target);
            }
        });
        animator.start();
        return true;
    }

    /**
     * Sets the offset and relayouts without changing the state; the listener gets the new offset
     * every time.
     */
    private void moveTo(float offset) {
        slideOffset = offset;
        requestLayout();
        if (listener != null && getChildCount() > 1) {
            listener.onPanelSlide(getChildAt(1), offset);
        }
    }

    /**
     * Any offset strictly between 0 and 1 settles as ANCHORED, even if it is not the anchor point:
     * smoothSlideTo(0.3, 0) ends ANCHORED.
     */
    private void settle(float offset) {
        slideOffset = offset;
        if (offset <= 0f) {
            setState(PanelState.COLLAPSED);
        } else if (offset >= 1f) {
            setState(PanelState.EXPANDED);
        } else {
            setState(PanelState.ANCHORED);
        }
        requestLayout();
    }

    private void setState(PanelState newState) {
        state = newState;
        // The state is stored before the check, so it is kept even with no listener or panel.
        if (listener == null || getChildCount() < 2) {
            return;
        }
        View panel = getChildAt(1);
        switch (newState) {
        case EXPANDED:
            listener.onPanelExpanded(panel);
            break;
        case ANCHORED:
            listener.onPanelAnchored(panel);
            break;
        case COLLAPSED:
            listener.onPanelCollapsed(panel);
            break;
        case HIDDEN:
            listener.onPanelHidden(panel);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            // Every child gets exactly the layout's size, so the panel is as tall as the layout
            // and fills it when expanded.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    /**
     * With height 1000 and panelHeight 100, offset 0 gives 900, offset 1 gives 0, and offset 0.5
     * gives 900 - 450 = 450.
     */
    private int panelTop(int height) {
        if (state == PanelState.HIDDEN) {
            return height;
        }
        return height - panelHeight - (int) (slideOffset * (height - panelHeight));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (getChildCount() > 0) {
            getChildAt(0).layout(0, 0, width, height);
        }
        if (getChildCount() > 1) {
            int top = panelTop(height);
            // The panel keeps the full height and reaches below the bottom edge by its top offset.
            getChildAt(1).layout(0, top, width, top + height);
        }
    }

    /**
     * True for a touch at or below the panel's current top.
     */
    private boolean onPanel(MotionEvent ev) {
        return getChildCount() > 1 && ev.getY() >= panelTop(getHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!touchEnabled || getChildCount() < 2) {
            return false;
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // Records the start but does not intercept, so the panel's views get the down.
            downY = ev.getY();
            downOffset = slideOffset;
            dragging = false;
            return false;
        case MotionEvent.ACTION_MOVE:
            // Takes over only for a vertical move past the touch slop on the panel. With
            // dragViewTouchEvents set, it never intercepts, and the panel is dragged only by
            // touches its views leave unhandled.
            if (!dragViewTouchEvents && onPanel(ev) && Math.abs(ev.getY() - downY) > touchSlop) {
                dragging = true;
                return true;
            }
            return false;
        default:
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!touchEnabled || getChildCount() < 2) {
            return false;
        }
        // Kept at least 1, so the division below never divides by zero when panelHeight reaches
        // the layout height.
        int range = Math.max(1, getHeight() - panelHeight);
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = ev.getY();
            downOffset = slideOffset;
            // A down above the panel returns false, so this view gets no more events of that
            // gesture.
            return onPanel(ev);
        case MotionEvent.ACTION_MOVE:
            // An upward move raises the offset: with range 900 and downOffset 0, moving the finger
            // up 300 px gives 0.333, clamped to 0..1.
            dragging = true;
            // Set directly, so the listener gets no state call for dragging, only slide offsets.
            state = PanelState.DRAGGING;
            moveTo(Math.max(0f, Math.min(1f, downOffset + (downY - ev.getY()) / range)));
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (dragging) {
                dragging = false;
                float target;
                // Snaps to the nearest stop. With anchor 0.6, an offset below 0.3 collapses, below
                // 0.8 anchors at 0.6, and otherwise expands.
                if (slideOffset < anchorPoint / 2) {
                    target = 0f;
                } else if (slideOffset < (anchorPoint + 1f) / 2) {
                    target = anchorPoint;
                } else {
                    target = 1f;
                }
                smoothSlideTo(target, 0);
            }
            // The up is consumed even without a drag.
            return true;
        default:
            return true;
        }
    }
}
