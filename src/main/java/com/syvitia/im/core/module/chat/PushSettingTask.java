/*
 * Result handler built over an EntityModule: CollectionResultHandler calls onResult with the
 * callback targets, and each ChatCallback gets the four stored values unchanged. The first
 * onResult argument is ignored.
 */
package com.syvitia.im.core.module.chat;

import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.callback.chat.ChatCallback;
import com.syvitia.im.core.module.EntityModule;
import com.syvitia.im.core.thread.dispatch.CollectionResultHandler;

import java.util.Collection;

/**
 * Passes the native answer to a push setting request (its result, error text, setting type and
 * data) to each ChatCallback. Targets of other kinds are skipped.
 */
public final class PushSettingTask extends CollectionResultHandler<Object> {
    final ChatModule chatModule;
    final int result;
    final String errMsg;
    final int type;
    final String data;

    public PushSettingTask(ChatModule chatModule, EntityModule module, int result, String errMsg, int type, String data) {
        super(module);
        this.chatModule = chatModule;
        this.result = result;
        this.errMsg = errMsg;
        this.type = type;
        this.data = data;
    }

    @Override
    public void onResult(Object arg0, Collection<CallbackTarget> callbacks) {
        // The fields are fixed at construction, so every ChatCallback gets identical values; an
        // empty collection delivers nothing.
        for (CallbackTarget callbackTarget : callbacks) {
            if (callbackTarget instanceof ChatCallback) {
                ((ChatCallback) callbackTarget).onPushSetting(result, errMsg, type, data);
            }
        }
    }
}
