/*
 * Wires app-side hooks into a ChatManager when one is delivered through the ModelCallback. The
 * constructor builds one text collector that evicts http or https text from the image loader's
 * disk cache. onModel installs that collector and a single SystemMsgTextProvider, which serves as
 * both the manager's chatSender and its chat module's chatHelper.
 */
package com.syvitia.android.linkmessenger.ui.chat;

import android.content.Context;

import com.syvitia.android.linkmessenger.ui.chat.messages.SystemMsgTextProvider;
import com.syvitia.im.core.module.BaseModule;
import com.syvitia.im.core.module.chat.ChatManager;
import com.syvitia.im.core.storage.ModelCallback;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Has no members; the chat-module wiring is in ChatModuleSetup.ChatManagerInitializer.
 */
public final class ChatModuleSetup {

    /**
     * Initialize chat modules.
     */
    public static final class ChatManagerInitializer implements ModelCallback<ChatManager> {

        final Context context;

        public ChatManagerInitializer(Context context) {
            this.context = context;
            // Built once per initializer, so every ChatManager passed to onModel receives this
            // same collector instance.
            messageListener = new ChatManager.TextCollector() {
                @Override
                public void collectText(String text) {
                    try {
                        if (text != null && (text.startsWith("http://") || text.startsWith("https://"))) {
                            DiskCacheUtils.removeFromCache(text, ImageLoader.getInstance().getDiskCache());
                        }
                    } catch (Exception e) {
                    }
                }
            };
        }

        @Override
        public void onModel(ChatManager model) {
            // Called through the generic bridge, which casts the module to ChatManager; any other
            // module throws ClassCastException.
            model.textListener = messageListener;
            model.chatSender = new SystemMsgTextProvider(context);
            // The cast holds because chatSender was just assigned a SystemMsgTextProvider, so the
            // sender and the helper are one object.
            model.controller.getChatModule().chatHelper = (SystemMsgTextProvider) model.chatSender;
        }

        private ChatManager.TextCollector messageListener;

    }
}
