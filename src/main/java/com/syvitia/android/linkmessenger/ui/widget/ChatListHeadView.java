/*
 * Header for a chat list that shows either a "show more" text or a progress row, and animates the
 * progress row open and closed. Child views are looked up in onFinishInflate, so setState,
 * showLoadMore, hideHeader and getLoadMoreState need the inflated layout. setState(true) measures
 * the progress row and grows its height from 0 to that measurement. It then tells the listener the
 * expansion is done, or collapses at once if no listener is set. setState(false) shrinks the row
 * using the same targetHeight, hides the header and reports the collapse. autoScroll decides
 * whether the "show more" text appears.
 */
package com.syvitia.android.linkmessenger.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.utils.AppLogger;

public class ChatListHeadView extends RelativeLayout {
    private TextView showMoreView;
    private LinearLayout progressLayout;
    /**
     * Height measured by the last expansion; the collapse animation reuses it, so it is 0 if no
     * expansion has run.
     */
    int targetHeight;
    /**
     * Set by showLoadMore and cleared only by hideHeader.
     */
    private boolean loadingMore;
    final String TAG = ChatListHeadView.class.getSimpleName();
    private boolean autoScroll;

    public ChatListHeadView(Context context) {
        super(context);
    }

    public ChatListHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatListHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        showMoreView = (TextView) findViewById(R.id.chat_list_showmore);
        progressLayout = (LinearLayout) findViewById(R.id.chat_list_prog_layout);
    }

    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }

    public void setState(boolean flag) {
        if (flag) {
            showMoreView.setVisibility(View.GONE);
            final View v = progressLayout;
            v.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            targetHeight = v.getMeasuredHeight();
            // The row starts fully collapsed so the first frame grows it from zero.
            v.getLayoutParams().height = 0;
            v.setVisibility(View.VISIBLE);

            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    AppLogger.logDebug(TAG, "interpolatedTime = " + interpolatedTime);
                    v.getLayoutParams().height = (int) (targetHeight * interpolatedTime);
                    v.requestLayout();
                    // The last frame arrives with interpolatedTime exactly 1. cancel stops further
                    // callbacks, and without a listener the row is collapsed immediately.
                    if (interpolatedTime == 1) {
                        cancel();
                        if (animationListener != null) {
                            animationListener.onExpandFinished();
                        } else {
                            setState(false);
                        }
                    }
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };
            AppLogger.logDebug(TAG, "targtetHeight " + targetHeight);
            // The duration scales with height at 3 ms per pixel, e.g. a 40 px row opens in 120 ms.
            a.setDuration(targetHeight * 3);

            v.startAnimation(a);
            this.setVisibility(View.VISIBLE);
        } else {
            if (autoScroll) {
                showMoreView.setVisibility(View.GONE);
            } else {
                showMoreView.setVisibility(View.VISIBLE);
            }
            final View v = progressLayout;
            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    if (interpolatedTime == 1) {
                        cancel();
                        v.setVisibility(View.GONE);
                        setVisibility(View.GONE);
                        if (animationListener != null) {
                            animationListener.onCollapseFinished();
                        }
                    } else {
                        // Shrinks linearly from targetHeight, e.g. a 40 px row is 20 px at the
                        // midpoint.
                        v.getLayoutParams().height = targetHeight - (int) (targetHeight * interpolatedTime);
                        v.requestLayout();
                    }
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };
            AppLogger.logDebug(TAG, "targtetHeight " + targetHeight);
            // A duration of 0 makes the collapse finish on its first frame, which goes straight to
            // the interpolatedTime == 1 branch.
            a.setDuration(targetHeight * 0);

            v.startAnimation(a);
        }
    }

    /**
     * True only when showLoadMore has been called with no hideHeader since, and the progress row
     * is currently hidden.
     */
    public boolean getLoadMoreState() {
        if (loadingMore && progressLayout.getVisibility() == View.GONE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Resets to the idle state, with nothing visible and no pending load-more.
     */
    public final void hideHeader() {
        showMoreView.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        loadingMore = false;
        setVisibility(View.GONE);
    }

    /**
     * Hides the progress row and shows the "show more" text only when autoScroll is off.
     */
    public final void showLoadMore() {
        loadingMore = true;
        if (autoScroll) {
            showMoreView.setVisibility(View.GONE);
        } else {
            showMoreView.setVisibility(View.VISIBLE);
        }
        progressLayout.setVisibility(View.GONE);
        setVisibility(View.VISIBLE);
    }

    /**
     * Optional; while it is null, an expansion ends in an immediate collapse.
     */
    AnimationListener animationListener;

    public void setmAnimationListener(AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    /**
     * Each method is called from the last animation frame: the first from setState(true), the
     * second from setState(false).
     */
    public interface AnimationListener {
        public void onExpandFinished();

        public void onCollapseFinished();
    }
}
