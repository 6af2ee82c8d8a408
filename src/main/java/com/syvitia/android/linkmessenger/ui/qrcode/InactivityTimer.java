/*
 * Posts a delayed finish of the activity on the main looper; each onResume call removes the
 * pending task and posts it again, so the 300,000 ms count from the latest call.
 */
package com.syvitia.android.linkmessenger.ui.qrcode;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Closes the scanner after five minutes without a result, so the camera does not stay on.
 */
final class InactivityTimer {
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    /**
     * Because the handler is bound to the main looper, finish runs on the UI thread whatever
     * thread called onResume.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishTask;

    InactivityTimer(final Activity activity) {
        finishTask = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
    }

    /**
     * The five minutes start again.
     */
    void onResume() {
        handler.removeCallbacks(finishTask);
        handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
    }
}
