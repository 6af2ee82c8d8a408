/*
 * Static hooks that the app calls at two points. When the main screen resumes, the retention check
 * runs on the calling thread; after a successful login, a new launch-report task goes to the
 * shared thread manager.
 */
package com.syvitia.android.linkmessenger.startup;

import com.syvitia.android.linkmessenger.analytics.DailyLaunchTask;
import com.syvitia.android.linkmessenger.analytics.RetentionTracker;
import com.syvitia.im.core.thread.ThreadManager;

/**
 * The reports due at the app's turning points.
 */
public final class AppStartup {

    private AppStartup() {
    }

    /**
     * The main screen came to the front: the day-two retention check.
     */
    public static void onMainResume() {
        RetentionTracker.trackDay2Retention();
    }

    /**
     * An account has logged in: the launch report of the day.
     */
    public static void onLoginSuccess() {
        // A new task object is made for each login, so each login queues its own report.
        ThreadManager.getInstance().addAsyncTask(new DailyLaunchTask());
    }
}
