/*
 * Tracks touch pointers over a parent ViewGroup to capture a child for vertical dragging, then
 * animates the child to a target once it is released. Per-pointer arrays indexed by pointer id
 * hold start and latest coordinates and edge flags, so saveInitialMotion must run for a pointer
 * before saveLastMotion or clearPointerState touch its slot. tryCaptureViewForDrag asks
 * SlideDragCallback for permission and sets drag state 1. releaseWithVelocity reads the velocity
 * tracker and hands the release to the callback, which may call smoothSlideViewTo to start the
 * scroller and set state 2. setDragState reports each change to the callback and drops the
 * captured view on state 0.
 */
package com.syvitia.android.linkmessenger.ui.widget.slideup;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v4.widget.ScrollerCompat;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import java.util.Arrays;

public final class SlideDragHelper {

    /**
     * Quintic ease-out for the scroller: t is shifted to t - 1, raised to the fifth power and
     * offset by 1. So 0 maps to 0, 1 to 1, and 0.5 to 1 - 0.03125 = 0.96875, putting most of the
     * movement early.
     */
    private static final Interpolator sInterpolator = new Interpolator() {
        public final float getInterpolation(float t) {
            t -= 1.0F;
            return t * (t * t * t * t) + 1.0F;
        }
    };

    /**
     * Returns the helper to state 0 when run, which also clears capturedView.
     */
    final Runnable idleRunnable = new Runnable() {
        public final void run() {
            setDragState(0);
        }
    };
    int dragState;

    View capturedView;
    /**
     * -1 means no active pointer; cancel restores this value.
     */
    int activePointerId = -1;
    int touchSlop;
    /**
     * These arrays and edgesLocked and edgeDragsInProgress are indexed by pointer id. They are
     * only ever replaced together in saveInitialMotion, so all seven always share one length.
     */
    int[] initialEdgesTouched;
    float[] initialMotionX;
    float[] initialMotionY;
    float[] lastMotionX;
    float[] lastMotionY;

    VelocityTracker velocityTracker;

    private float maxVelocity;
    float minVelocity;
    private int edgeSize;
    /**
     * Bit mask in which bit n is set while pointer id n has saved initial motion.
     */
    private int pointersDown;
    private int[] edgeDragsInProgress;
    private int[] edgesLocked;
    /**
     * True only while onViewReleased runs inside releaseCapturedView.
     */
    boolean dispatchingDrag;
    final ViewGroup parentView;
    final SlideDragCallback callback;
    ScrollerCompat scroller;


    private SlideDragHelper(Context context, ViewGroup forParent, SlideDragCallback cb) {
        if (forParent == null) {
            throw new IllegalArgumentException("Parent view may not be null");
        } else if (cb == null) {
            throw new IllegalArgumentException("Callback may not be null");
        } else {
            this.parentView = forParent;
            this.callback = cb;
            ViewConfiguration vc = ViewConfiguration.get(context);
            float density = context.getResources().getDisplayMetrics().density;
            // 20 dp rounded to the nearest pixel: density 2.0 gives 40.5, truncated to 40; density
            // 1.5 gives 30.5, truncated to 30.
            this.edgeSize = (int) (20.0F * density + 0.5F);
            this.touchSlop = vc.getScaledTouchSlop();
            this.maxVelocity = (float) vc.getScaledMaximumFlingVelocity();
            this.minVelocity = (float) vc.getScaledMinimumFlingVelocity();
            this.scroller = ScrollerCompat.create(context, sInterpolator);
        }
    }

    /**
     * Doubles the platform touch slop, so a scaled slop of 16 px becomes 32 px and a vertical move
     * must travel further before shouldCaptureOnDrag accepts it.
     */
    public static SlideDragHelper create(ViewGroup forParent, float sensitivity, SlideDragCallback cb) {
        SlideDragHelper helper = new SlideDragHelper(forParent.getContext(), forParent, cb);
        helper.touchSlop = (int) ((float) helper.touchSlop * 2.0f);
        return helper;
    }


    /**
     * Clears pointer tracking and recycles the velocity tracker, but leaves dragState and
     * capturedView as they are. The arrays keep their size for reuse.
     */
    public final void cancel() {
        this.activePointerId = -1;
        if (this.initialMotionX != null) {
            Arrays.fill(this.initialMotionX, 0.0F);
            Arrays.fill(this.initialMotionY, 0.0F);
            Arrays.fill(this.lastMotionX, 0.0F);
            Arrays.fill(this.lastMotionY, 0.0F);
            Arrays.fill(this.initialEdgesTouched, 0);
            Arrays.fill(this.edgesLocked, 0);
            Arrays.fill(this.edgeDragsInProgress, 0);
            this.pointersDown = 0;
        }

        if (this.velocityTracker != null) {
            this.velocityTracker.recycle();
            this.velocityTracker = null;
        }

    }

    /**
     * Needs capturedView to be set. When the view already sits at the target, it aborts the
     * scroller, goes to state 0 (dropping the captured view) and returns false. Otherwise it
     * starts a scroll from the view's current position and returns true.
     */
    final boolean smoothSlideViewTo(int finalLeft, int finalTop, int xvel, int yvel) {
        int startLeft = this.capturedView.getLeft();
        int startTop = this.capturedView.getTop();
        int dx = finalLeft - startLeft;
        int dy = finalTop - startTop;
        boolean started;
        if (dx == 0 && dy == 0) {
            this.scroller.abortAnimation();
            this.setDragState(0);
            started = false;
        } else {
            View child = this.capturedView;
            // Velocities below the fling minimum are zeroed and those above the maximum are capped
            // with their sign kept, so a slow release falls back to distance-based timing.
            xvel = clampMagnitude(xvel, (int) this.minVelocity, (int) this.maxVelocity);
            yvel = clampMagnitude(yvel, (int) this.minVelocity, (int) this.maxVelocity);
            int absDx = Math.abs(dx);
            int absDy = Math.abs(dy);
            int absXVel = Math.abs(xvel);
            int absYVel = Math.abs(yvel);
            int addXnY = absXVel + absYVel;
            int addDxnDy = absDx + absDy;
            // Each axis's share of the total duration comes from its velocity when that is
            // nonzero, otherwise from its distance. With xvel 0, yvel 1000, dx 0 and dy 300,
            // xweight is 0/300 = 0 and yweight is 1000/1000 = 1, so only the vertical duration
            // counts.
            float xweight = xvel != 0 ? (float) absXVel / (float) addXnY : (float) absDx / (float) addDxnDy;
            float yweight = yvel != 0 ? (float) absYVel / (float) addXnY : (float) absDy / (float) addDxnDy;
            int xduration = this.computeAxisDuration(dx, xvel, 0);
            // Only the vertical axis gets a motion range from the callback; the horizontal axis
            // passes 0.
            int yduration = this.computeAxisDuration(dy, yvel, this.callback.getViewVerticalDragRange(child));
            int duration = (int) ((float) xduration * xweight + (float) yduration * yweight);
            this.scroller.startScroll(startLeft, startTop, dx, dy, duration);
            this.setDragState(2);
            started = true;
        }

        return started;
    }

    /**
     * Returns 0 when there is no movement, otherwise a time in ms capped at 600. The distance is
     * eased through a sine around half the parent's width. With a width of 1080 and delta 540, the
     * ratio is 0.5, the sine term is 0 and distance is 540; a velocity of 2000 then gives 4 *
     * round(270) = 1080, capped to 600.
     */
    private int computeAxisDuration(int delta, int velocity, int motionRange) {
        int duration = 0;
        if (delta != 0) {
            int width = this.parentView.getWidth();
            int halfWidth = width / 2;
            float distanceRatio = Math.min(1.0F, (float) Math.abs(delta) / (float) width);
            float distance = (float) halfWidth + (float) halfWidth * (float) Math.sin((float) ((distanceRatio - 0.5F) * 0.4712389167638204));
            int velocity2 = Math.abs(velocity);
            if (velocity2 > 0) {
                duration = 4 * Math.round(1000.0F * Math.abs(distance / (float) velocity2));
            } else {
                // Without velocity, the time grows with the share of the drag range covered: delta
                // 300 over a range of 600 gives (0.5 + 1) * 256 = 384 ms. A range of 0 makes the
                // float division infinite, which the int cast turns into the largest int and the
                // cap turns into 600.
                float range = (float) Math.abs(delta) / (float) motionRange;
                duration = (int) ((range + 1.0F) * 256.0F);
            }

            duration = Math.min(duration, 600);
        }

        return duration;
    }


    /**
     * Magnitudes below absMin become 0, those above absMax become absMax with value's sign, and
     * others pass through unchanged. With min 50 and max 8000, 30 gives 0, -9000 gives -8000 and
     * 200 gives 200.
     */
    private static int clampMagnitude(int value, int absMin, int absMax) {
        int absValue = Math.abs(value);
        int clampedAbsValue;
        if (absValue < absMin) {
            clampedAbsValue = 0;
        } else if (absValue > absMax) {
            clampedAbsValue = value > 0 ? absMax : -absMax;
        } else {
            clampedAbsValue = value;
        }

        return clampedAbsValue;
    }

    /**
     * Float form of clampMagnitude, with the same rules.
     */
    private static float clampMagnitudeF(float value, float absMin, float absMax) {
        float absValue = Math.abs(value);
        float clampedAbsValue;
        if (absValue < absMin) {
            clampedAbsValue = 0.0F;
        } else if (absValue > absMax) {
            clampedAbsValue = value > 0.0F ? absMax : -absMax;
        } else {
            clampedAbsValue = value;
        }

        return clampedAbsValue;
    }

    /**
     * If the callback leaves the state at 1 rather than starting a slide (smoothSlideViewTo sets
     * 2), the helper drops back to state 0.
     */
    final void releaseCapturedView(float xvel, float yvel) {
        this.dispatchingDrag = true;
        this.callback.onViewReleased(this.capturedView, xvel, yvel);
        this.dispatchingDrag = false;
        if (this.dragState == 1) {
            this.setDragState(0);
        }

    }

    /**
     * Does nothing before any pointer was saved. Otherwise pointerId must fit the arrays grown by
     * saveInitialMotion, or the write throws.
     */
    final void clearPointerState(int pointerId) {
        if (this.initialMotionX != null) {
            this.initialMotionX[pointerId] = 0.0F;
            this.initialMotionY[pointerId] = 0.0F;
            this.lastMotionX[pointerId] = 0.0F;
            this.lastMotionY[pointerId] = 0.0F;
            this.initialEdgesTouched[pointerId] = 0;
            this.edgesLocked[pointerId] = 0;
            this.edgeDragsInProgress[pointerId] = 0;
            this.pointersDown &= ~(1 << pointerId);
        }
    }

    final void saveInitialMotion(float x, float y, int pointerId) {
        // The arrays grow to exactly pointerId + 1 and old values are copied over, so ids seen
        // earlier keep their data. A smaller id simply reuses its existing slot.
        if (this.initialMotionX == null || this.initialMotionX.length <= pointerId) {
            float[] imx = new float[pointerId + 1];
            float[] imy = new float[pointerId + 1];
            float[] lmx = new float[pointerId + 1];
            float[] lmy = new float[pointerId + 1];
            int[] iit = new int[pointerId + 1];
            int[] el = new int[pointerId + 1];
            int[] ed = new int[pointerId + 1];
            if (this.initialMotionX != null) {
                System.arraycopy(this.initialMotionX, 0, imx, 0, this.initialMotionX.length);
                System.arraycopy(this.initialMotionY, 0, imy, 0, this.initialMotionY.length);
                System.arraycopy(this.lastMotionX, 0, lmx, 0, this.lastMotionX.length);
                System.arraycopy(this.lastMotionY, 0, lmy, 0, this.lastMotionY.length);
                System.arraycopy(this.initialEdgesTouched, 0, iit, 0, this.initialEdgesTouched.length);
                System.arraycopy(this.edgesLocked, 0, el, 0, this.edgesLocked.length);
                System.arraycopy(this.edgeDragsInProgress, 0, ed, 0, this.edgeDragsInProgress.length);
            }

            this.initialMotionX = imx;
            this.initialMotionY = imy;
            this.lastMotionX = lmx;
            this.lastMotionY = lmy;
            this.initialEdgesTouched = iit;
            this.edgesLocked = el;
            this.edgeDragsInProgress = ed;
        }

        this.initialMotionX[pointerId] = this.lastMotionX[pointerId] = x;
        this.initialMotionY[pointerId] = this.lastMotionY[pointerId] = y;
        // Edges of the parent that lie within edgeSize of the touch point
        int touchX = (int) x;
        int touchY = (int) y;
        int resultEdges = 0;
        // Bit 1 marks the left edge, 4 the top, 2 the right and 8 the bottom. A touch near a
        // corner gets two bits, for example 1 | 4 = 5 for top-left. The point is compared against
        // the parent's own left, top, right and bottom.
        if (touchX < this.parentView.getLeft() + this.edgeSize) {
            resultEdges = 1;
        }

        if (touchY < this.parentView.getTop() + this.edgeSize) {
            resultEdges |= 4;
        }

        if (touchX > this.parentView.getRight() - this.edgeSize) {
            resultEdges |= 2;
        }

        this.initialEdgesTouched[pointerId] = touchY > this.parentView.getBottom() - this.edgeSize ? resultEdges | 8 : resultEdges;
        this.pointersDown |= 1 << pointerId;
    }

    /**
     * Skips everything while no pointer has been saved. Otherwise every pointer id in the event
     * must fit the arrays grown by saveInitialMotion, or the write throws.
     */
    final void saveLastMotion(MotionEvent ev) {
        int pointerCount = MotionEventCompat.getPointerCount(ev);

        for (int i = 0; i < pointerCount; ++i) {
            int pointerId = MotionEventCompat.getPointerId(ev, i);
            float x = MotionEventCompat.getX(ev, i);
            float y = MotionEventCompat.getY(ev, i);
            if (this.lastMotionX != null && this.lastMotionY != null) {
                this.lastMotionX[pointerId] = x;
                this.lastMotionY[pointerId] = y;
            }
        }

    }

    /**
     * Setting the current state again is ignored, so the callback sees each change once. Entering
     * state 0 also releases the captured view.
     */
    final void setDragState(int state) {
        if (this.dragState != state) {
            this.dragState = state;
            this.callback.onDragStateChanged(state);
            if (state == 0) {
                this.capturedView = null;
            }
        }
    }

    /**
     * Returns true at once when the same view is already held by the same pointer. Otherwise the
     * callback decides. An accepted view whose direct parent is not parentView throws; success
     * moves the helper to state 1.
     */
    final boolean tryCaptureViewForDrag(View toCapture, int pointerId) {
        boolean captured;
        if (toCapture != this.capturedView || this.activePointerId != pointerId) {
            if (toCapture != null && this.callback.tryCaptureView(toCapture, pointerId)) {
                this.activePointerId = pointerId;
                if (toCapture.getParent() != this.parentView) {
                    throw new IllegalArgumentException("captureChildView: parameter must be a descendant of the ViewDragHelper\'s tracked parent view (" + this.parentView + ")");
                }

                this.capturedView = toCapture;
                this.activePointerId = pointerId;
                this.callback.onViewCaptured(toCapture, pointerId);
                this.setDragState(1);
                captured = true;
                return captured;
            }

            captured = false;
            return captured;
        }

        captured = true;
        return captured;
    }

    /**
     * For the top and bottom edges the deltas are swapped, so the first argument is always the
     * distance across that edge. With checkEdgeDrag as written no bit is set, and
     * edgeDragsInProgress stays unchanged.
     */
    final void lockEdgesForPointer(float dx, float dy, int pointerId) {
        int edgesLockedNow = checkEdgeDrag(dx, dy, pointerId, 1) ? 0 | 1 : 0;
        if (checkEdgeDrag(dy, dx, pointerId, 4)) {
            edgesLockedNow |= 4;
        }

        if (checkEdgeDrag(dx, dy, pointerId, 2)) {
            edgesLockedNow |= 2;
        }

        if (checkEdgeDrag(dy, dx, pointerId, 8)) {
            edgesLockedNow |= 8;
        }

        if (edgesLockedNow != 0) {
            int[] inProgress = this.edgeDragsInProgress;
            inProgress[pointerId] |= edgesLockedNow;
        }

    }

    // No edges are tracked, so (checkingEdge & 0) != 0 makes this always false
    private boolean checkEdgeDrag(float dx, float dy, int pointerId, int checkingEdge) {
        float absDelta1 = Math.abs(dx);
        float absDelta2 = Math.abs(dy);
        return (this.initialEdgesTouched[pointerId] & checkingEdge) == checkingEdge && (checkingEdge & 0) != 0 && (this.edgesLocked[pointerId] & checkingEdge) != checkingEdge && (this.edgeDragsInProgress[pointerId] & checkingEdge) != checkingEdge && (absDelta1 > (float) this.touchSlop || absDelta2 > (float) this.touchSlop) && (this.edgeDragsInProgress[pointerId] & checkingEdge) == 0 && absDelta1 > (float) this.touchSlop;
    }

    /**
     * Capture needs a view, a positive vertical drag range from the callback and a vertical move
     * beyond the doubled slop; horizontal movement is ignored. With a slop of 32 px, a dy of 40
     * qualifies and 20 does not.
     */
    final boolean shouldCaptureOnDrag(View toCapturwView, float dx, float dy) {
        return toCapturwView != null && this.callback.getViewVerticalDragRange(toCapturwView) > 0 && Math.abs(dy) > (float) touchSlop;
    }

    /**
     * velocityTracker must be non-null here; cancel sets it to null. Units of 1000 give pixels per
     * second, capped at maxVelocity, and clamping then zeroes anything below minVelocity.
     */
    final void releaseWithVelocity() {
        this.velocityTracker.computeCurrentVelocity(1000, this.maxVelocity);
        float xvel = clampMagnitudeF(VelocityTrackerCompat.getXVelocity(this.velocityTracker, this.activePointerId), this.minVelocity, this.maxVelocity);
        float yvel = clampMagnitudeF(VelocityTrackerCompat.getYVelocity(this.velocityTracker, this.activePointerId), this.minVelocity, this.maxVelocity);
        this.releaseCapturedView(xvel, yvel);
    }

    /**
     * Coordinates are in the parent's space and the bounds are half-open, so a point exactly on
     * the right or bottom edge counts as outside.
     */
    public static boolean isPointInView(View child, int localX, int localY) {
        return child != null && localX >= child.getLeft() && localX < child.getRight() && localY >= child.getTop() && localY < child.getBottom();
    }


    /**
     * Walks the children from the highest index down, so the child drawn last by default wins
     * where views overlap. Returns null over empty space.
     */
    public final View findTopChildUnder(int x, int y) {
        ViewGroup parent = this.parentView;
        for (int i = parent.getChildCount() - 1; i >= 0; --i) {
            View child = parent.getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    /**
     * Only tryCaptureView must be overridden. The default vertical drag range of 0 makes
     * shouldCaptureOnDrag refuse every view.
     */
    public static abstract class SlideDragCallback {
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
        }

        public void onViewCaptured(View capturedChild, int activePointerId) {
        }

        public void onViewReleased(View releasedChild, float xvel, float yvel) {
        }

        public void onDragStateChanged(int state) {
        }

        public int clampViewPositionVertical(View child, int top, int dy) {
            return 0;
        }

        public int getViewVerticalDragRange(View child) {
            return 0;
        }

        public abstract boolean tryCaptureView(View child, int pointerId);
    }
}
