/*
 * Clears the app's notifications of one type when a screen comes to the front.
 */
package com.syvitia.android.linkmessenger.utils;

import android.app.Activity;

import com.syvitia.android.linkmessenger.ui.chat.notification.NotificationHelper;

/**
 * What happens when one of the app's screens comes to the front.
 */
public final class ForegroundUtil {

    private ForegroundUtil() {
    }

    /**
     * The user is in the app now: the notifications of the given type are no longer needed.
     */
    public static void onActivityResumed(Activity activity, int notificationType) {
        // Cancels through the helper obtained with the activity as context.
        NotificationHelper.getInstance(activity).cancelNotification(notificationType);
    }
}
