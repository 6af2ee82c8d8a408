/*
 * Delivers messages on the main thread only while its activity is alive and not finishing, and
 * drops each message at dispatch otherwise. Because the reference is weak, queued messages do not
 * stop the activity from being collected.
 */
package com.syvitia.android.linkmessenger.ui.widget.cycleviewpager.util.handler;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Main-thread handler of the cycling pager. It keeps its activity only weakly and drops messages
 * once the activity is gone or finishing.
 */
public class CycleHandler extends Handler {
    private final WeakReference<Activity> activity;

    public CycleHandler(Activity activity) {
        super(Looper.getMainLooper());
        this.activity = new WeakReference<Activity>(activity);
    }

    @Override
    public void dispatchMessage(Message msg) {
        Activity a = activity.get();
        if (a == null || a.isFinishing()) {
            return;
        }
        super.dispatchMessage(msg);
    }
}
