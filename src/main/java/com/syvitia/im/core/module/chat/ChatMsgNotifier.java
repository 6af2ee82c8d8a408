/*
 * Forwards chat message changes to listeners. Each method builds an AsyncCollectionNotifier tied
 * to this module. Its onResult passes the captured values to every ChatMsgListener among the
 * callbacks it receives and skips other callback types.
 */
package com.syvitia.im.core.module.chat;

import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.chat.ChatMsgListener;
import com.syvitia.im.core.thread.task.AsyncCollectionNotifier;

import java.util.ArrayList;
import java.util.Collection;

public class ChatMsgNotifier extends CachedModule {

    public final void notifyMsgList(final ArrayList<ChatMsg> msgList) {
        new AsyncCollectionNotifier<Object>(this) {

            @Override
            protected void onResult(Object data, Collection<Callback> callbacks) {
                for (Callback callback : callbacks) {
                    if (callback instanceof ChatMsgListener) {
                        ((ChatMsgListener) callback).onChatList(null, msgList);
                    }
                }
            }
        };
    }

    public final void notifyMsgEvent(final int eventType, final String msgId,
                                     final String talker, final int result) {
        new AsyncCollectionNotifier<Object>(this) {

            @Override
            protected void onResult(Object data, Collection<Callback> callbacks) {
                for (Callback callback : callbacks) {
                    if (callback instanceof ChatMsgListener) {
                        ((ChatMsgListener) callback).onChatListUpdate(eventType, msgId, talker, result);
                    }
                }
            }
        };
    }

    public final void notifyMsgIds(final ArrayList<String> msgIds) {
        new AsyncCollectionNotifier<Object>(this) {

            @Override
            protected void onResult(Object data, Collection<Callback> callbacks) {
                for (Callback callback : callbacks) {
                    if (callback instanceof ChatMsgListener) {
                        ((ChatMsgListener) callback).onChatList(msgIds, null);
                    }
                }
            }
        };
    }
}
