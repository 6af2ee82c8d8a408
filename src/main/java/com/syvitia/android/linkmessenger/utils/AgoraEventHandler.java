/*
 * Receives real-time engine callbacks and forwards seven of them (error, user offline, join
 * success, user joined, video mute, leave channel and connection lost) to the activity held in
 * handlerActivity, with their arguments unchanged. The other five callbacks are received and
 * ignored. While handlerActivity is null, no event reaches any activity.
 */
package com.syvitia.android.linkmessenger.utils;

import com.syvitia.android.linkmessenger.ui.chat.video.BaseEngineEventHandlerActivity;

import io.agora.rtc.IRtcEngineEventHandler;

public final class AgoraEventHandler extends IRtcEngineEventHandler {
    /**
     * Set by the owner to receive forwarded events. Each forwarding callback reads it at call
     * time, so events that arrive before it is assigned, or after it is cleared, are lost.
     */
    public BaseEngineEventHandlerActivity handlerActivity;

    @Override
    public final void onError(int i) {
        if (this.handlerActivity != null) {
            this.handlerActivity.onError(i);
        }
    }

    @Override
    public final void onUserOffline(int i, int i2) {
        if (this.handlerActivity != null) {
            this.handlerActivity.onUserOffline(i, i2);
        }
    }

    @Override
    public final void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        if (this.handlerActivity != null) {
            this.handlerActivity.onJoinChannelSuccess(channel, uid, elapsed);
        }
    }

    /**
     * Received but not forwarded, so the activity gets no notice of the first decoded remote
     * frame.
     */
    @Override
    public final void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    @Override
    public final void onUserJoined(int uid, int elapsed) {
        if (this.handlerActivity != null) {
            this.handlerActivity.onUserJoined(uid, elapsed);
        }
    }

    @Override
    public final void onUserMuteVideo(int uid, boolean muted) {
        if (this.handlerActivity != null) {
            this.handlerActivity.onUserMuteVideo(uid, muted);
        }
    }

    @Override
    public final void onUserMuteAudio(int uid, boolean muted) {
    }

    @Override
    public final void onNetworkQuality(int quality) {
    }

    @Override
    public final void onAudioQuality(int uid, int quality, short delay, short lost) {
    }

    @Override
    public final void onRtcStats(IRtcEngineEventHandler.RtcStats rtcStats) {
    }

    @Override
    public final void onLeaveChannel(io.agora.rtc.IRtcEngineEventHandler.RtcStats rtcStats) {
        if (this.handlerActivity != null) {
            this.handlerActivity.onLeaveChannel(rtcStats);
        }
    }

    @Override
    public final void onConnectionLost() {
        if (this.handlerActivity != null) {
            this.handlerActivity.onConnectionLost();
        }
    }

}
