package com.syvitia.android.linkmessenger.ui.chat;

import android.content.DialogInterface;

/**
 * The send button of the picture share dialog: hands the shared content and the comment to the
 * listener and closes the dialog.
 */
final class ShareHelper$3 implements DialogInterface.OnClickListener {
    final ShareHelper helper;

    ShareHelper$3(ShareHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (helper.listener != null) {
            helper.listener.onShareConfirmed(dialog, helper.shareType, helper.getComment(), helper.imageUrls);
        }
        dialog.dismiss();
    }
}
