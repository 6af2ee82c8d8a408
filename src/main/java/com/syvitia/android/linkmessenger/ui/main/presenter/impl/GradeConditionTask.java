/*
 * Updates the rating prompt's conditions in SystemConfig in doInBackground and commits them in one
 * step. It returns whether all three are now met. onPostExecute then asks MainPresenter to show
 * the dialog only for a true result.
 */
package com.syvitia.android.linkmessenger.ui.main.presenter.impl;

import android.app.Activity;

import com.syvitia.app.common.thread.CustomAsyncTask;
import com.syvitia.im.core.module.system.SystemConfig;

/**
 * Checks, in the background, the three conditions for asking the user to rate the app and keeps
 * each one met as a bit of "app_need_grade_condition_flag": 1 the app was first checked three days
 * ago or more, 2 the main screen has opened five times or more, 4 an account is logged in. Once all
 * three are met (flag & 7 == 7) the rating prompt shows.
 */
public final class GradeConditionTask extends CustomAsyncTask<Object, Void, Boolean> {
    static final String KEY_FLAG = "app_need_grade_condition_flag";
    static final String KEY_FIRST_TIME = "app_need_grade_first_time";
    static final String KEY_OPEN_COUNT = "app_need_grade_open_count";
    /**
     * 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms.
     */
    static final long THREE_DAYS_MS = 3L * 24 * 60 * 60 * 1000;

    private final MainPresenter presenter;
    private final Activity activity;

    public GradeConditionTask(MainPresenter presenter, Activity activity) {
        this.presenter = presenter;
        this.activity = activity;
    }

    @Override
    public Boolean doInBackground(Object... params) {
        SystemConfig config = SystemConfig.getInstance();
        long now = System.currentTimeMillis();
        int flag = config.getInt(KEY_FLAG, 0);

        // A stored 0 means no first time yet. That run only records now, so bit 1 can never be set
        // on the first run.
        long first = config.getLong(KEY_FIRST_TIME, 0L);
        if (first == 0L) {
            config.putLong(KEY_FIRST_TIME, now);
        } else if (now - first >= THREE_DAYS_MS) {
            flag |= 1;
        }

        // Each run counts as one opening: a stored 4 becomes 5, which sets bit 2.
        int opens = config.getInt(KEY_OPEN_COUNT, 0) + 1;
        config.putInt(KEY_OPEN_COUNT, opens);
        if (opens >= 5) {
            flag |= 2;
        }

        if (presenter.isOnlineAndLoggedIn(false)) {
            flag |= 4;
        }

        // Bits are only ever ORed in, never cleared, so a condition once met stays met. For
        // example, bit 4 stays set after a later logout.
        config.putInt(KEY_FLAG, flag);
        config.commit();
        // All three bits are needed: flag 3 gives false, flag 7 gives true.
        return (flag & 7) == 7;
    }

    @Override
    public void onPostExecute(Boolean allMet) {
        // A null result counts as not met.
        if (allMet != null && allMet) {
            presenter.showRateDialog(activity);
        }
    }
}
