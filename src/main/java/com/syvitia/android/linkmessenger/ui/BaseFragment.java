/*
 * Runs one main presenter and any number of extra presenters through the fragment's lifecycle.
 * onCreate attaches them all, onResume and onPause forward to them, and onDestroy destroys them
 * and drops the extras. getPresenter builds the main presenter once, on first use, and falls back
 * to BasePresenter when none is built. An extra added after onCreate is attached at once, so its
 * lifecycle matches the others. The remaining helpers find the host activity only while it is
 * usable, check the network and login with an optional toast, and manage one reusable wait dialog.
 */
package com.syvitia.android.linkmessenger.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.utils.ToastUtils;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's fragments: runs the presenter (and any extra presenters) along the fragment's
 * lifecycle and shows a wait dialog.
 *
 * @param <P> the presenter that createPresenter() builds
 */
public abstract class BaseFragment<P extends Presenter> extends Fragment {

    /**
     * Read only through getPresenter, which fills it the first time it is needed.
     */
    private P presenter;
    /**
     * Every access locks on the list itself; onDestroy empties it after destroying each entry.
     */
    private final List<Presenter> extraPresenters = new ArrayList<>();
    /**
     * Created on the first showProgress(.., true) and reused after that; onDestroy closes it and
     * drops it.
     */
    private ProgressDialog waitDialog;
    /**
     * Becomes true at the end of onCreate; from then on, addPresenter attaches a new extra itself
     * because onCreate has already run.
     */
    private boolean attached = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This may be the first getPresenter call, so the presenter is built here and then
        // receives the saved state.
        getPresenter().attach(getActivity(), savedInstanceState);
        synchronized (extraPresenters) {
            for (Presenter p : extraPresenters) {
                p.attach(getActivity(), savedInstanceState);
            }
        }
        // Set only after every presenter has been attached, so an extra added later is attached
        // exactly once, in addPresenter.
        attached = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        getPresenter().onResume();
        synchronized (extraPresenters) {
            for (Presenter p : extraPresenters) {
                p.onResume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getPresenter().onPause();
        synchronized (extraPresenters) {
            for (Presenter p : extraPresenters) {
                p.onPause();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Closes the dialog before the fragment goes away so it is not left showing, and drops it
        // so it cannot be reused.
        showLoading(false);
        waitDialog = null;
        super.onDestroy();
        getPresenter().onDestroy();
        synchronized (extraPresenters) {
            for (Presenter p : extraPresenters) {
                p.onDestroy();
            }
            // Cleared after destroying, so each extra gets onDestroy once and is no longer held.
            extraPresenters.clear();
        }
    }

    /**
     * Builds this fragment's presenter. A fragment overrides this or createDataSource(); the
     * default presenter only keeps module bindings.
     */
    protected P createPresenter() {
        // Delegates, so a subclass may override either method; returning null ends in the
        // BasePresenter fallback in getPresenter.
        return createDataSource();
    }

    @SuppressWarnings("unchecked")
    protected P createDataSource() {
        return (P) new BasePresenter();
    }

    /**
     * The presenter, built by createPresenter() on first use; a fragment that builds none gets
     * the default one.
     */
    @SuppressWarnings("unchecked")
    public final P getPresenter() {
        // The inner check under the lock makes sure createPresenter runs at most once, even when
        // two threads arrive here together.
        if (presenter == null) {
            synchronized (this) {
                if (presenter == null) {
                    P created = createPresenter();
                    // A null from createPresenter is replaced, so this method never returns null.
                    presenter = created != null ? created : (P) new BasePresenter();
                }
            }
        }
        return presenter;
    }

    public final P getDataSource() {
        return getPresenter();
    }

    /**
     * Only returns the presenter; it starts nothing.
     */
    public final P startLoading() {
        return getPresenter();
    }

    /**
     * Adds a presenter that follows this fragment's lifecycle next to the main one.
     */
    public final void addPresenter(Presenter extra) {
        if (extra == null) {
            return;
        }
        synchronized (extraPresenters) {
            extraPresenters.add(extra);
        }
        if (attached) {
            // A presenter added late has no saved state, so it is attached with a null bundle.
            extra.attach(getActivity(), null);
        }
    }

    public final void attachPresenter(Presenter extra) {
        addPresenter(extra);
    }

    /**
     * Passes the flag to the presenter (see Presenter.disableResume).
     */
    public final void disableResume(boolean disable) {
        getPresenter().disableResume(disable);
    }

    /**
     * The activity, or null while detached or finishing.
     */
    public final FragmentActivity getSafeActivity() {
        FragmentActivity activity = getActivity();
        // A finishing activity is treated like a detached one, so callers do not touch views that
        // are going away.
        return activity != null && !activity.isFinishing() ? activity : null;
    }

    public final FragmentActivity getActiveActivity() {
        return getSafeActivity();
    }

    public final FragmentActivity getHostActivity() {
        return getSafeActivity();
    }

    public final FragmentActivity getFragmentActivity() {
        return getSafeActivity();
    }

    /**
     * The host as a BaseActivity, or null when it is none or not usable.
     */
    public final BaseActivity getBaseActivity() {
        Activity activity = getSafeActivity();
        return activity instanceof BaseActivity ? (BaseActivity) activity : null;
    }

    /**
     * The application context, also while detached.
     */
    public final Context getAppContext() {
        Activity activity = getActivity();
        // While detached, the context comes from CoreManager2, so this method works at any point
        // in the lifecycle.
        return activity != null ? activity.getApplicationContext() : CoreManager2.getInstance().getContext();
    }

    /**
     * True when a network is up; otherwise shows the no-network toast if asked to.
     */
    public final boolean checkNetwork(boolean toast) {
        if (DeviceUtils.isNetworkAvailable(getAppContext())) {
            return true;
        }
        if (toast) {
            ToastUtils.showNoNetworkToast();
        }
        return false;
    }

    /**
     * True when the network is up and an account is logged in; the toast tells which is missing.
     */
    public final boolean isOnlineAndLoggedIn(boolean toast) {
        // checkNetwork already shows its own toast, so at most one toast appears per call.
        if (!checkNetwork(toast)) {
            return false;
        }
        if (!CoreManager2.getInstance().getAccountLoginModule().isLogined()) {
            if (toast) {
                ToastUtils.showToast(R.string.err_txt_not_logged_in);
            }
            return false;
        }
        return true;
    }

    /**
     * Shows the wait dialog with the message (the default "please wait" for null) or, with show
     * false, closes it.
     */
    public final void showProgress(String message, boolean show) {
        Activity activity = getSafeActivity();
        if (show && activity != null) {
            // Built once against the current activity; later calls only update its message.
            if (waitDialog == null) {
                waitDialog = new ProgressDialog(activity);
            }
            // For example, showProgress(null, true) shows the msg_waiting text.
            waitDialog.setMessage(message == null ? activity.getString(R.string.msg_waiting) : message);
            waitDialog.setCanceledOnTouchOutside(false);
            if (!waitDialog.isShowing()) {
                waitDialog.show();
            }
        } else if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    public final void showWaitDialog(String message, boolean show) {
        showProgress(message, show);
    }

    public final void showLoading(boolean show) {
        showProgress(null, show);
    }

    /**
     * Shows or hides the host activity's title bar.
     */
    public final void setTitleBarVisible(boolean visible) {
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.setTitleBarVisible(visible);
        }
    }

    /**
     * Sets the host activity's status bar colour.
     */
    public final void setStatusBarColor(int colorId) {
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.setStatusBarColor(colorId);
        }
    }
}
