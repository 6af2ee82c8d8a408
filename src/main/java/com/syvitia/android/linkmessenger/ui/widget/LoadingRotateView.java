/*
 * Shows a loading indicator that spins an image beside a prompt text and a percentage text. Child
 * views and the animation are looked up only in onFinishInflate, so the view must be inflated from
 * XML before show, hide or the setters are used, and it starts hidden. show and hide change
 * visibility and start or clear the spin together, and setPromptTxt shows the view if it is not
 * already on screen.
 */
package com.syvitia.android.linkmessenger.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;

public class LoadingRotateView extends LinearLayout {

    /**
     * Kept so onFinishInflate can load the animation resource.
     */
    private Context context;

    private ImageView loadingImg;
    private TextView promptTxt;
    private TextView rotateTxt;

    private Animation rotateAnimation;

    public LoadingRotateView(Context context) {
        super(context);
        this.context = context;
    }

    public LoadingRotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public LoadingRotateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        loadingImg = (ImageView) findViewById(R.id.loadingview_loading_img);
        rotateTxt = (TextView) findViewById(R.id.loadingview_rotate_txt);
        promptTxt = (TextView) findViewById(R.id.loadingview_prompt_txt);

        rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        // A linear interpolator keeps each turn at constant speed, so the loop has no easing at
        // its seam.
        rotateAnimation.setInterpolator(lin);
        setVisibility(GONE);
    }

    public final void show() {
        setVisibility(VISIBLE);
        // rotateAnimation stays null until onFinishInflate has run.
        if (null != rotateAnimation) {
            loadingImg.startAnimation(rotateAnimation);
        }
    }

    public final void hide() {
        setVisibility(GONE);
        loadingImg.clearAnimation();
    }

    public void setPromptTxt(String promptText) {
        promptTxt.setText(promptText);
        // isShown is also false when an ancestor is hidden, so show can run again and restart the
        // spin even while this view is already VISIBLE.
        if (!isShown()) {
            show();
        }
    }

    public void setRotateTxt(String txt) {
        rotateTxt.setText(txt);
    }

    /**
     * Rounds the share of count over total to a whole percent: total 3 and count 2 give 66.67,
     * shown as "67%". With total 0 the float division yields NaN or Infinity, which Math.round
     * turns into 0 or Integer.MAX_VALUE.
     */
    public final void updateProgress(int total, int count) {
        setRotateTxt(Math.round(100.0F * count / total) + "%");
    }
}
