/*
 * Wraps an inflated avatar image and an optional pending badge, passing avatar loads and image or
 * background changes to the AvatarImageView it finds by id. onFinishInflate must run before any
 * other method, because every forwarding method uses the avatar field it sets.
 */
package com.syvitia.android.linkmessenger.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.widget.AvatarImageView;

public class AvatarView extends FrameLayout {

    private AvatarImageView avatar;

    private ImageView pendingView;

    public AvatarView(Context context) {
        super(context);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are looked up in this view's own inflated layout, so avatar stays null if that
        // layout has no iv_avatar child.
        avatar = (AvatarImageView) findViewById(R.id.iv_avatar);
        pendingView = (ImageView) findViewById(R.id.iv_pending);
        if (pendingView != null) {
            pendingView.setVisibility(GONE);
        }
        // The shared display options are built only outside the layout editor preview, so later
        // loads find them ready.
        if (!isInEditMode()) {
            AvatarImageView.initDefaultOptions();
        }
    }

    public final void loadAvatar(String avatarFlag, int gender, String avatarUrl) {
        // Clears any background left by setBackgroud so it does not show behind the loaded avatar.
        avatar.setBackgroundDrawable(null);
        avatar.loadAvatar(avatarFlag, gender, avatarUrl);
    }

    public AvatarImageView getAvatar() {
        return avatar;
    }

    public void setImageResource(int resId) {
        avatar.setImageResource(resId);
    }

    public void setBackgroud(int resId) {
        // A transparent image is set first so the background resource set next shows through the
        // avatar view.
        avatar.setImageResource(R.color.transparent);
        avatar.setBackgroundResource(resId);
    }
}
