/*
 * Service-side call listener that adapts the generic VoipListener. Four parent defaults are
 * overridden to forward to abstract methods here, so each of those call-module events reaches the
 * service's own handler.
 */
package com.syvitia.im.core.callback.chat;

/**
 * Call invitations and room events for the background service.
 */
public interface VoipListener extends com.syvitia.im.core.callback.listener.VoipListener {

    void onInvite(String jsonData);

    void onAllDismiss(String jsonData);

    void onInviteFlag(int status);

    void onShowInvite(String jsonData);

    /**
     * No default here forwards to onCameraMute or onQuitRoom. The parent's onVoipData and
     * onVoipEnd stay no-ops.
     */
    void onCameraMute();

    void onQuitRoom(String jsonData);

    // The call module reports under its own names: an invite, a dismissed room, an invite missed
    // while offline and a refused invite reach the events above.
    @Override
    default void onVoipInfo(String json) {
        onInvite(json);
    }

    @Override
    default void onVoipStatus(String json) {
        onAllDismiss(json);
    }

    @Override
    default void onVoipKey(String json) {
        onShowInvite(json);
    }

    @Override
    default void onInviteFailed(int errCode) {
        onInviteFlag(errCode);
    }
}
