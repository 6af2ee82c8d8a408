package com.syvitia.android.linkmessenger.ui.widget.moment;

import android.view.View;

public final class MomentEmptyLayout$3 implements Runnable {

    final MomentEmptyLayout layout;

    public MomentEmptyLayout$3(MomentEmptyLayout momentemptylayout) {
        super();
        layout = momentemptylayout;
    }
	@Override
    public final void run() {
        if (layout.getContext() == null || layout.toastText == null) {
            return;
        } else {
	        layout.toastText.setText("");
	        layout.toastText.setVisibility(View.GONE);
	        return;
        }
    }
}
