/*
 * Schedules a reAuth on the login module after a delay that grows with a static retry counter
 * shared by all callers; reset sets the counter back to zero.
 */
package com.syvitia.im.core.module.account.retry;

import bolts.Continuation;
import bolts.Task;

import com.syvitia.im.core.CoreManager2;

public final class RetryScheduler {
    private static int retryCount = 0;

    public static void reset() {
        retryCount = 0;
    }

    public static void schedule() {
        // 重试次数越多，延迟越长
        retryCount++;
        int delaySecs;
        // Calls 1–5 wait 1 s, 6–10 wait 3 s, 11–15 wait 9 s, 16–20 wait 27 s, 21–25 wait 51 s, and
        // every later call waits 155 s until reset.
        if (retryCount <= 5) {
            delaySecs = 1;
        } else if (retryCount <= 10) {
            delaySecs = 3;
        } else if (retryCount <= 15) {
            delaySecs = 9;
        } else if (retryCount <= 20) {
            delaySecs = 27;
        } else if (retryCount <= 25) {
            delaySecs = 51;
        } else {
            delaySecs = 155;
        }

        // Task.delay takes milliseconds. Every call schedules its own reAuth on the background
        // executor, and delays already scheduled are not cancelled.
        Task.delay(delaySecs * 1000).continueWith(new Continuation() {
            @Override
            public Object then(Task task) throws Exception {
                CoreManager2.getInstance().getLoginModule().reAuth();
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR, null);
    }
}
