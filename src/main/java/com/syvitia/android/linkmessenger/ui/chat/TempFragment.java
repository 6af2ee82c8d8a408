/*
 * Blank placeholder fragment that removes itself when its transition animation ends. When a
 * nonzero animation resource is given, onCreateAnimation loads it and attaches a listener whose
 * end callback commits a removal of this fragment with no custom animations. With no resource it
 * returns null, and the fragment stays until something else removes it.
 */
package com.syvitia.android.linkmessenger.ui.chat;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.BaseFragment;

public class TempFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the XML root's layout params are not resolved against
        // the container.
        return inflater.inflate(R.layout.fragment_chat_view_temp, null);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation animation = null;
        // A nextAnim of 0 means no animation was requested. Null is returned and no self-removal
        // is scheduled.
        if (nextAnim != 0) {
            final FragmentActivity activity = getHostActivity();
            // If there is no host activity, no animation is loaded and null is returned.
            if (activity != null) {
                animation = AnimationUtils.loadAnimation(activity, nextAnim);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public final void onAnimationStart(Animation animation) {}
                    @Override
                    public final void onAnimationRepeat(Animation animation) {}

                    @Override
                    public final void onAnimationEnd(Animation animation) {
                        // The host is looked up again because the fragment may have been detached
                        // while the animation ran.
                        FragmentActivity activity = TempFragment.this.getHostActivity();
                        if (activity != null) {
                            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                            // With zero custom animations, onCreateAnimation returns null for the
                            // removal, so no second animation or listener is set up.
                            transaction.setCustomAnimations(0, 0);
                            transaction.remove(TempFragment.this);
                            // commitAllowingStateLoss lets the removal go through even if the host
                            // has already saved its state.
                            transaction.commitAllowingStateLoss();
                        }
                    }

                });
            }
        }
        return animation;
    }

}
