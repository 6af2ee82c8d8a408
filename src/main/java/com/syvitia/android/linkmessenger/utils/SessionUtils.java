/*
 * Clears the logged-in account in the core's login module once the user has logged out.
 */
package com.syvitia.android.linkmessenger.utils;

import android.content.Context;

import com.syvitia.im.core.CoreManager;

/**
 * What is left to do once the user has logged out.
 */
public final class SessionUtils {

    private SessionUtils() {
    }

    /**
     * Forgets the logged-in account, so the next start opens the log-in entry. The core has been
     * stopped by then, so this is done at once, with nobody left to tell.
     */
    public static void onLogout(Context appContext) {
        // The context is not needed; the core's login module forgets the account.
        CoreManager.getInstance().getAccountLoginModule().doLogout();
    }
}
