/*
 * Sends one chat friend's text to listeners: when the CollectionResultHandler delivers its
 * callback targets, onResult calls onChatText with the stored friend and content on each
 * ChatCallback.
 */
package com.syvitia.im.core.module.chat;

import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.callback.chat.ChatCallback;
import com.syvitia.im.core.module.EntityModule;
import com.syvitia.im.core.thread.dispatch.CollectionResultHandler;

import java.util.Collection;

public final class ChatTextNotifier extends CollectionResultHandler<Object> {
    final ChatModule chatModule;
    final String chatFriend;
    final String content;

    public ChatTextNotifier(ChatModule chatModule, EntityModule module, String uChatFriend, String content) {
        super(module);
        this.chatModule = chatModule;
        this.chatFriend = uChatFriend;
        this.content = content;
    }

    @Override
    protected void onResult(Object arg0, Collection<CallbackTarget> callbacks) {
        // arg0 is not read, and targets that are not ChatCallback are skipped.
        for (CallbackTarget callbackTarget : callbacks) {
            if (callbackTarget instanceof ChatCallback) {
                ((ChatCallback) callbackTarget)
                        .onChatText(chatFriend, content);
            }
        }

    }
}
