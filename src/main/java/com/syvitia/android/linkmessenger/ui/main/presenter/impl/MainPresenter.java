/*
 * Reads the main screen's badge state from CoreManager's modules and pushes it to the View2 it
 * holds. Every report checks the view for null first, so clearing the field stops updates without
 * errors. Unread chats, the update red point and pending friend requests are read on the caller's
 * thread. The update check runs as a callable queued on ThreadManager, and onMomentCount posts its
 * report through ThreadManager's handler. The rating dialog stores the user's choice in
 * SystemConfig.
 */
package com.syvitia.android.linkmessenger.ui.main.presenter.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.android.linkmessenger.ui.main.presenter.MainContract;
import com.syvitia.im.core.CoreManager;
import com.syvitia.im.core.module.sns.SnsDbManager;
import com.syvitia.im.core.module.system.SystemConfig;
import com.syvitia.im.core.thread.ThreadManager;

import java.util.concurrent.Callable;

/**
 * The main screen's presenter: the badges of the tabs, the update check and the rating prompt.
 */
public final class MainPresenter extends BasePresenter {

    /** Days until the rating prompt comes back after "later". */
    static final long RATE_AGAIN_AFTER_MS = 3L * 24 * 60 * 60 * 1000;

    /**
     * Public and may be null; every call on it below is guarded.
     */
    public MainContract.View2 view;

    public MainPresenter(MainContract.View2 view) {
        this.view = view;
    }

    /**
     * The first work of the main screen: the chats' unread count and the "me" tab's red point.
     */
    public void runFirstTask() {
        refreshSessions();
        checkRedPoint();
    }

    /**
     * Tells the screen the unread count of all chats ("" for none, "99+" above 99).
     */
    public void refreshSessions() {
        int unread = CoreManager.getInstance().getChatRecentModule().getUnreadCount(false);
        if (view != null) {
            view.onSessionChanged(unreadText(unread));
        }
    }

    /**
     * unreadText: 0 or a negative count gives "", 42 gives "42", and 100 gives "99+".
     */
    static String unreadText(int unread) {
        if (unread <= 0) {
            return "";
        }
        return unread > 99 ? "99+" : String.valueOf(unread);
    }

    /**
     * The "me" tab shows a red point while a newer version is out.
     */
    public void checkRedPoint() {
        boolean hasNew = CoreManager.getInstance().getAppUpdateManager().hasNewVersion();
        if (view != null) {
            view.showRedPoint(hasNew);
        }
    }

    /**
     * The count of pending friend requests; the screen is told when there are any.
     */
    public long getPendingCount() {
        // The view is told only when count > 0, but the count is returned either way for the
        // caller's own use.
        long count = CoreManager.getInstance().getFriendRequestManager().countPendingRequests();
        if (count > 0 && view != null) {
            view.onNotify();
        }
        return count;
    }

    /**
     * Asks the server for a newer version in the background, at most once an hour.
     */
    public void checkUpdate(Activity activity) {
        ThreadManager.getInstance().addCallableTask(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // checkUpdate(false) runs inside the queued callable, not on the thread that
                // called checkUpdate.
                return CoreManager.getInstance().getAppUpdateManager().checkUpdate(false);
            }
        });
    }

    /**
     * Reads the unread moment comments and tells the screen (on the main thread).
     */
    final void onMomentCount() {
        // The count is read on the calling thread, e.g. MomentCountTask's, and captured as final
        // so the posted Runnable can use it.
        final int count = SnsDbManager.getUnreadCount();
        ThreadManager.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    // hasNotice is always false here, and hasNew is count > 0, so a count of 3
                    // gives (true, false, 3).
                    view.showMomentState(count > 0, false, count);
                }
            }
        });
    }

    /**
     * Asks the user to rate the app: "rate" opens the store page and never asks again, "later"
     * asks again in three days.
     */
    public void showRateDialog(final Activity activity) {
        // A null or finishing activity gets no dialog, so nothing is attached to a window that is
        // going away.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final SystemConfig config = SystemConfig.getInstance();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.grade_dlg_title)
                .setMessage(R.string.grade_dlg_message)
                .setPositiveButton(R.string.grade_btn_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The no-more flag is committed before the store is opened, so it is kept
                        // even when no store app exists.
                        config.putBoolean("app_need_grade_no_more", true);
                        config.commit();
                        // The market: URI carries this app's own package name, so the store opens
                        // this app's page.
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName()));
                        // Without a store app, startActivity throws ActivityNotFoundException; it
                        // is caught, so the tap only closes the dialog.
                        try {
                            activity.startActivity(intent);
                        } catch (android.content.ActivityNotFoundException e) {
                            // No store on this device.
                        }
                    }
                })
                .setNegativeButton(R.string.grade_btn_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores when the prompt may return: the current time plus 259,200,000 ms.
                        config.putLong("app_need_grade_show_time", System.currentTimeMillis() + RATE_AGAIN_AFTER_MS);
                        config.commit();
                    }
                })
                .show();
    }
}
