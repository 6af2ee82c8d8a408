/*
 * Receives RTC engine callbacks and forwards errors, channel join, user join and offline, video
 * mute, leave-channel and connection-lost events to the activity held in the public field. Remote
 * video decoding, audio mute, network and audio quality, and statistics callbacks are ignored.
 */
package com.syvitia.android.linkmessenger.utils;

import com.syvitia.android.linkmessenger.ui.chat.video.BaseEngineEventHandlerActivity;

import io.agora.rtc.IRtcEngineEventHandler;

public final class EngineEventHandler extends IRtcEngineEventHandler {
    /**
     * Must be assigned by the caller. While it is null, every event that would be forwarded is
     * dropped, and nothing in this class clears it.
     */
    public BaseEngineEventHandlerActivity activity;

    @Override
    public final void onError(int error) {
        if (activity != null) {
            activity.onError(error);
        }
    }

    @Override
    public final void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        if (activity != null) {
            activity.onJoinChannelSuccess(channel, uid, elapsed);
        }
    }

    @Override
    public final void onFirstRemoteVideoDecoded(int i, int i1, int i2, int i3) {

    }

    @Override
    public final void onUserJoined(int uid, int elapsed) {
        if (activity != null) {
            activity.onUserJoined(uid, elapsed);
        }
    }

    @Override
    public final void onUserOffline(int uid, int reason) {
        if (activity != null) {
            activity.onUserOffline(uid, reason);
        }
    }

    @Override
    public final void onUserMuteVideo(int uid, boolean muted) {
        if (activity != null) {
            activity.onUserMuteVideo(uid, muted);
        }
    }

    @Override
    public final void onUserMuteAudio(int i, boolean b) {

    }

    @Override
    public final void onNetworkQuality(int i) {

    }

    @Override
    public final void onAudioQuality(int i, int i1, short i2, short i3) {

    }

    /**
     * Periodic statistics are discarded; only onLeaveChannel passes RtcStats on.
     */
    @Override
    public final void onRtcStats(RtcStats rtcStats) {
    }

    @Override
    public final void onLeaveChannel(RtcStats rtcStats) {
        if (activity != null) {
            activity.onLeaveChannel(rtcStats);
        }
    }

    @Override
    public final void onConnectionLost() {
        if (activity != null) {
            activity.onConnectionLost();
        }
    }
}
