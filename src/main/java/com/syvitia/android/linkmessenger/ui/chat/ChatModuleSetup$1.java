package com.syvitia.android.linkmessenger.ui.chat;

import android.content.Context;

import com.syvitia.android.linkmessenger.ui.chat.messages.SystemMsgTextProvider;
import com.syvitia.im.core.module.BaseModule;
import com.syvitia.im.core.module.chat.ChatManager;
import com.syvitia.im.core.storage.ModelCallback;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Initialize chat modules.
 */
public final class ChatModuleSetup$1 implements ModelCallback<ChatManager> {

        final Context context;

        public ChatModuleSetup$1(Context context) {
            this.context = context;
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
            // The cast assumes the module is a ChatManager; any other module throws
            // ClassCastException.
            ChatManager chatManager = (ChatManager) model;
            chatManager.textListener = messageListener;
            chatManager.chatSender = new SystemMsgTextProvider(context);
            chatManager.controller.getChatModule().chatHelper = (SystemMsgTextProvider) chatManager.chatSender;
        }

        private ChatManager.TextCollector messageListener;

    }
