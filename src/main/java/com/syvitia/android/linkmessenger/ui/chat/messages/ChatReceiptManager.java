/*
 * Batches read receipts per chat. Queuing a newer server message id restarts a one-second timer on
 * the main looper. When the timer fires, flush sends one receipt covering the highest id and the
 * count of messages queued since the last send.
 */
package com.syvitia.android.linkmessenger.ui.chat.messages;

import android.os.Handler;
import android.os.Looper;

import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.module.chat.ChatModule;

import java.util.HashMap;

/**
 * Read receipts of one chat. Received messages that are shown are queued; one receipt up to the
 * highest queued server message id goes out a second after the last one was queued.
 */
public final class ChatReceiptManager {
    /**
     * One manager per chat name, created on first request and kept in this map from then on, so
     * its sent and queued ids survive leaving and reopening the chat.
     */
    private static final HashMap<String, ChatReceiptManager> managers = new HashMap<String, ChatReceiptManager>();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final String chatFriend;
    private int maxQueuedId;
    private int maxSentId;
    private int unreadCount;

    private final Runnable sendTask = new Runnable() {
        @Override
        public void run() {
            flush();
        }
    };

    private ChatReceiptManager(String chatFriend) {
        this.chatFriend = chatFriend;
    }

    public static synchronized ChatReceiptManager getInstance(String chatFriend) {
        ChatReceiptManager manager = managers.get(chatFriend);
        if (manager == null) {
            manager = new ChatReceiptManager(chatFriend);
            managers.put(chatFriend, manager);
        }
        return manager;
    }

    /**
     * Messages at or below the highest id already queued or sent are ignored, so rebinding a row
     * sends nothing new.
     */
    public final synchronized void queueReceipt(ChatMsg msg) {
        Integer serverMsgId = msg.getServerMsgID();
        if (serverMsgId == null || serverMsgId <= maxQueuedId || serverMsgId <= maxSentId) {
            return;
        }
        maxQueuedId = serverMsgId;
        unreadCount++;
        // Removing before posting restarts the delay. Example: ids 10, 11 and 12 queued half a
        // second apart give one receipt, sent one second after 12 was queued.
        handler.removeCallbacks(sendTask);
        handler.postDelayed(sendTask, 1000);
    }

    /**
     * Example: after ids 10 and 12 are queued with nothing sent, it sends id 12 with count 2, then
     * sets maxSentId to 12 and the count to 0. A second call does nothing.
     */
    final synchronized void flush() {
        if (maxQueuedId <= maxSentId) {
            return;
        }
        ChatModule.sendReadReceipt(chatFriend, maxQueuedId, unreadCount, null);
        maxSentId = maxQueuedId;
        unreadCount = 0;
    }
}
