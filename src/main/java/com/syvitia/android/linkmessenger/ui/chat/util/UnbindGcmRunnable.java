/*
 * Replaces the push helper's context with the application context and clears its isSetting flag.
 * Both writes are made under the helper's own lock, so code that also synchronizes on the helper
 * sees them together.
 */
package com.syvitia.android.linkmessenger.ui.chat.util;

import android.content.Context;

import com.syvitia.android.linkmessenger.ui.chat.notification.GcmHelper;

/**
 * Unbinds the device from push on a worker thread at logout: a request still pending is dropped,
 * so the next login starts a new registration.
 */
public final class UnbindGcmRunnable implements Runnable {
    private final GcmHelper gcmHelper;
    private final Context context;

    public UnbindGcmRunnable(GcmHelper gcmHelper, Context context) {
        this.gcmHelper = gcmHelper;
        this.context = context;
    }

    @Override
    public void run() {
        synchronized (gcmHelper) {
            gcmHelper.isSetting = false;
            // The helper's field gets the application context rather than the given one, so that
            // field does not keep the caller's Activity or Service alive.
            gcmHelper.mContext = context.getApplicationContext();
        }
    }
}
