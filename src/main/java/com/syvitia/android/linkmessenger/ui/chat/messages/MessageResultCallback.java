/*
 * Single-method callback taking an action code, client message ID, content and progress.
 */
package com.syvitia.android.linkmessenger.ui.chat.messages;

public interface MessageResultCallback {

    boolean onMessageResult(int action, String clientMsgID, String content, int progress);
}
