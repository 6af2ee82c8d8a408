/*
 * Base dialog fragment that ties a lazily created presenter to the fragment lifecycle, forwarding
 * create, resume, pause and destroy to it, and offers a shared progress dialog and a login check.
 * Subclasses override createPresenter; when it returns null a BasePresenter2 is used. onCreate
 * records whether the fragment started without saved state, which decides whether checkLogin runs
 * the logged-out handling. onDestroy dismisses the dialog and drops the presenter, so a later
 * getPresenter call builds a fresh one.
 */
package com.syvitia.android.linkmessenger.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.presenter.BasePresenter;
import com.syvitia.android.linkmessenger.ui.presenter.BasePresenter2;
import com.syvitia.android.linkmessenger.utils.SessionUtil;
import com.syvitia.im.core.CoreManager;
import com.syvitia.util.ActivityUtil;

public abstract class BaseDialogFragment<T extends BasePresenter> extends DialogFragment {

    private T presenter;
    public ProgressDialog progressDialog;
    private boolean isFreshCreate = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // True only on a first creation, not when restored from saved state; checkLogin reads it.
        isFreshCreate = savedInstanceState == null;
        FragmentActivity activity = getActivity();
        getPresenter().onCreate(activity, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any visible progress dialog before the reference is dropped.
        showWaitingDialog(R.string.msg_waiting, false);
        progressDialog = null;
        getPresenter().onDestroy();
        presenter = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        getPresenter().onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        getPresenter().onPause();
    }

    /**
     * Initalized sub-class presenter with the method, need be overrided in the
     * sub-class when they used it
     */
    public T createPresenter() {
        return null;
    }

    public final T getPresenter() {
        if (presenter == null) {
            synchronized (this) {
                T tempPresenter = createPresenter();
                if (tempPresenter == null) {
                    // Without an override the default presenter is used, so lifecycle forwarding
                    // never meets a null presenter.
                    presenter = (T) new BasePresenter2();
                } else {
                    presenter = tempPresenter;
                }
            }
        }
        return presenter;
    }

    public final void showProgressDialog(String message, boolean showFlag) {
        FragmentActivity activity = getActivity();
        if (showFlag && activity != null) {
            // One dialog instance is reused across calls; only its message is updated each time.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
            }
            progressDialog.setMessage(message);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } else {
            // Hiding, or having no activity, dismisses any existing dialog but keeps the instance
            // for reuse.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    public final void showWaitingDialog(int msgId, boolean showFlag) {
        // The message comes from R.string.msg_waiting when showing and is null when hiding.
        showProgressDialog(showFlag ? getString(R.string.msg_waiting) : null, showFlag);
    }

    public final boolean checkLogin(boolean toHome) {
        if (!ActivityUtil.isActivityValid(getActiveActivity()) || !CoreManager.getInstance().getLoginModule().isLogined()) {
            // Logged-out handling runs only for fragments created without saved state; a restored
            // fragment just gets false.
            if (isFreshCreate) {
                SessionUtil.handleLoggedOut();
            }
            return false;
        } else {
            return true;
        }
    }

    public final FragmentActivity getActiveActivity() {
        FragmentActivity activity = super.getActivity();
        // Returns null while the activity is finishing, so checkLogin treats a finishing activity
        // as invalid.
        return activity != null && !activity.isFinishing() ? activity : null;
    }

}
