package com.syvitia.android.linkmessenger.ui.chat;

import android.view.MotionEvent;
import android.view.View;

import com.syvitia.libstatistics.StatisticsAgent;

/**
 * Logs the statistics event only on the first touch per activity. Returning false lets the
 * EditText handle the touch as usual.
 */
final class ForwardActivity$1 implements View.OnTouchListener {
    final ForwardActivity activity;
    private boolean touched;

    ForwardActivity$1(ForwardActivity activity) {
        this.activity = activity;
        touched = false;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (!touched) {
            StatisticsAgent.getInstance().onEvent("01000041");
            touched = true;
        }
        return false;
    }
}
