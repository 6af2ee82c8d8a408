/*
 * Sends messages to chats that have no screen open. ChatSender keeps one ChatView, built as a
 * ChatPresenter with a null view, for each user name. ChatSenderTask asks it for the right sender,
 * sends a text and then reports back.
 */
package com.syvitia.android.linkmessenger.ui.chat.notification;

import android.os.Handler;
import android.os.Looper;

import com.syvitia.android.linkmessenger.ui.chat.presenter.ChatPresenter;
import com.syvitia.android.linkmessenger.ui.chat.view.ChatView;

import java.util.HashMap;

/**
 * Sends messages to chats that are not on screen, as the forward screen does: one ChatView per
 * chat, kept for the next send to it.
 */
public final class ChatSender {
    public final Handler mHandler = new Handler(Looper.getMainLooper());
    public ChatSenderListener listener;
    private final HashMap<String, ChatView> senders = new HashMap<>();

    public interface ChatSenderListener {
        void onComplete();
    }

    /**
     * The same user name always gets back the same ChatView once it is created, so repeated sends
     * to one chat share it.
     */
    public final ChatView getSender(String userName) {
        ChatView sender = senders.get(userName);
        if (sender == null) {
            sender = new ChatPresenter(null, userName);
            senders.put(userName, sender);
        }
        return sender;
    }
}
