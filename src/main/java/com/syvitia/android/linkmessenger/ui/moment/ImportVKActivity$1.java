package com.syvitia.android.linkmessenger.ui.moment;

import android.content.DialogInterface;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.im.core.CoreManager;

final class ImportVKActivity$1 implements DialogInterface.OnClickListener {
    final ImportVKActivity activity;
    final String vkUserId;

    ImportVKActivity$1(ImportVKActivity activity, String vkUserId) {
        this.activity = activity;
        this.vkUserId = vkUserId;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Replaces the bound VK account with the newly logged-in one; in onPlugBindOpt, type 3
        // selects the replace-failed toast.
        this.activity.showLoadingRes(R.string.msg_waiting, true);
        CoreManager.getInstance().getAccountModule().sendPlugBindOpt(3, 1, this.vkUserId);
        dialogInterface.dismiss();
    }
}
