package com.syvitia.android.linkmessenger.ui.chat;

import android.content.DialogInterface;

/**
 * The send button of the link share dialog: hands the shared content and the comment to the
 * listener and closes the dialog.
 */
final class ShareHelper$5 implements DialogInterface.OnClickListener {
    final ShareHelper helper;

    ShareHelper$5(ShareHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (helper.listener != null) {
            helper.listener.onShareConfirmed(dialog, helper.shareType, helper.getComment(), null);
        }
        dialog.dismiss();
    }
}
