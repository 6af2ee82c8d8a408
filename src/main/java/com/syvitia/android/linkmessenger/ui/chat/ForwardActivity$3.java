package com.syvitia.android.linkmessenger.ui.chat;

import android.text.TextUtils;

import com.syvitia.android.linkmessenger.ui.chat.notification.ChatSender;
import com.syvitia.android.linkmessenger.ui.chat.notification.ChatSenderTask;
import com.syvitia.android.linkmessenger.ui.widget.ForwardDialog;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.module.chat.ChatUpdateModule;

/**
 * Sends the html share through ChatSender, with chat type 2 for group ids and 1 otherwise. A
 * non-empty comment follows 50 ms later in a ChatSenderTask that carries the listener. Otherwise
 * the listener completes at once.
 */
final class ForwardActivity$3 implements ForwardDialog.ForwardDialogListener {
    final ForwardActivity activity;

    ForwardActivity$3(ForwardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onForward(String userName, String shareContent, String comment) {
        ChatSender sender = activity.chatSender;
        ChatSender.ChatSenderListener listener = new ForwardActivity$3$1(this);
        sender.listener = listener;
        CoreManager2.getInstance().ensureReady();
        int chatType = ChatUpdateModule.isGroupId(userName) ? 2 : 1;
        sender.getSender(userName).sendTextMsg(null, chatType, shareContent, true, "");
        if (!TextUtils.isEmpty(comment)) {
            sender.mHandler.postDelayed(new ChatSenderTask(sender, userName, comment, listener), 50L);
        } else {
            listener.onComplete();
        }
    }
}
