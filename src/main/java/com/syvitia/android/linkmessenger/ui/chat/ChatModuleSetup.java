package com.syvitia.android.linkmessenger.ui.chat;

/**
 * Has no members; the chat-module wiring is in ChatModuleSetup$1.
 */
public final class ChatModuleSetup {
}
