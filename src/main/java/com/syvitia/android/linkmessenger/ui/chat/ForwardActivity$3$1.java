package com.syvitia.android.linkmessenger.ui.chat;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.chat.notification.ChatSender;
import com.syvitia.android.linkmessenger.utils.ToastUtils;

/**
 * Runs after the html share, and its comment if any, are sent: shows the success toast, then
 * closes the forward screen.
 */
final class ForwardActivity$3$1 implements ChatSender.ChatSenderListener {
    final ForwardActivity$3 parent;

    ForwardActivity$3$1(ForwardActivity$3 parent) {
        this.parent = parent;
    }

    @Override
    public final void onComplete() {
        ToastUtils.showToast(R.string.announcement_succeed_txt);
        parent.activity.finish();
    }
}
