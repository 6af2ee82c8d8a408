package com.syvitia.android.linkmessenger.ui.moment;

import android.content.DialogInterface;

final class ImportVKActivity$3 implements DialogInterface.OnClickListener {
    final ImportVKActivity activity;

    ImportVKActivity$3(ImportVKActivity importVKActivity) {
        this.activity = importVKActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // This is the only button of a non-cancelable notice, so closing the screen is the only
        // way out.
        dialogInterface.dismiss();
        this.activity.finish();
    }
}
