package com.syvitia.im.core.callback.chat;

/**
 * Call invitations and room events for the background service.
 */
public interface VoipListener extends com.syvitia.im.core.callback.listener.VoipListener {

    void onInvite(String jsonData);

    void onAllDismiss(String jsonData);

    void onInviteFlag(int status);

    void onShowInvite(String jsonData);

    void onCameraMute();

    void onQuitRoom(String jsonData);
}
