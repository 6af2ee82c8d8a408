/*
 * Runnable that sends one text through the ChatSender's per-chat view, then calls its listener.
 */
package com.syvitia.android.linkmessenger.ui.chat.notification;

import com.syvitia.im.core.module.chat.ChatUpdateModule;

/**
 * Sends a text to a chat through a ChatSender, then tells the listener.
 */
public final class ChatSenderTask implements Runnable {
    private final ChatSender sender;
    private final String userName;
    private final String text;
    private final ChatSender.ChatSenderListener listener;

    public ChatSenderTask(ChatSender sender, String userName, String text, ChatSender.ChatSenderListener listener) {
        this.sender = sender;
        this.userName = userName;
        this.text = text;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // Group ids send with chat type 2, everyone else with chat type 1.
        int chatType = ChatUpdateModule.isGroupId(userName) ? 2 : 1;
        sender.getSender(userName).sendTextMsg(null, chatType, text, true, "");
        // The listener runs as soon as sendTextMsg returns, on the thread that ran this task.
        if (listener != null) {
            listener.onComplete();
        }
    }
}
