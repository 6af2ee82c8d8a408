/*
 * Opens the main screen from code that has no screen of its own, and only while the core reports a
 * logged-in account; otherwise the call does nothing.
 */
package com.syvitia.android.linkmessenger.utils;

import android.content.Context;

import com.syvitia.android.linkmessenger.ui.main.MainActivity;
import com.syvitia.im.core.CoreManager;

/**
 * Brings the main screen up from outside a screen (the message service).
 */
public final class ActivityLauncher {

    private ActivityLauncher() {
    }

    /**
     * Opens the main screen while an account is logged in.
     */
    public static void launch(Context context) {
        // With no logged-in account nothing opens, so the log-in flow is not skipped.
        if (CoreManager.getInstance().getAccountLoginModule().isLogined()) {
            MainActivity.startMain(context);
        }
    }
}
