package com.syvitia.android.linkmessenger.ui.chat;

import android.content.DialogInterface;

/**
 * Closes the forward screen with RESULT_OK once the failure dialog is dismissed.
 */
final class ForwardActivity$8 implements DialogInterface.OnClickListener {
    final ForwardActivity activity;

    ForwardActivity$8(ForwardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.setResult(-1);
        activity.finish();
    }
}
