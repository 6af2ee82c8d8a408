package com.syvitia.android.linkmessenger.ui.chat;

import android.content.DialogInterface;

/**
 * The cancel button of the link share dialog: closes it and leaves the choice of the chat
 * open.
 */
final class ShareHelper$6 implements DialogInterface.OnClickListener {
    final ShareHelper helper;

    ShareHelper$6(ShareHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
