/*
 * Declares the call-engine events a call screen reacts to. Errors, remote users joining or going
 * offline, and remote video mutes are abstract, so every screen must handle them. Joining a
 * channel, leaving it and losing the connection have empty defaults.
 */
package com.syvitia.android.linkmessenger.ui.chat.video;

import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.base.Presenter;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * A screen that receives the call engine's events. AgoraEventHandler and EngineEventHandler hand
 * every event on to the screen attached to them.
 */
public abstract class BaseEngineEventHandlerActivity extends BaseActivity<Presenter> {
    public abstract void onError(int err);

    /**
     * The channel events below are optional for a screen; by default they change nothing.
     */
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public abstract void onUserJoined(int uid, int elapsed);

    public abstract void onUserOffline(int uid, int reason);

    /**
     * muted true means the remote user with this uid stopped sending video; false means they sent
     * it again.
     */
    public abstract void onUserMuteVideo(int uid, boolean muted);

    public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
    }

    public void onConnectionLost() {
    }
}
