package com.syvitia.android.linkmessenger.ui.moment;

import android.content.DialogInterface;

import com.vk.sdk.VKSdk;

final class ImportVKActivity$2 implements DialogInterface.OnClickListener {
    final ImportVKActivity activity;

    ImportVKActivity$2(ImportVKActivity importVKActivity) {
        this.activity = importVKActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Declining the replacement ends the VK session and closes the screen; the existing
        // binding is left unchanged.
        this.activity.showWaitDialog(null, false);
        VKSdk.logout();
        dialogInterface.dismiss();
        this.activity.finish();
    }
}
