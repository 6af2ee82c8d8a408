/*
 * RtcStats here carries no fields, whereas the Agora SDK's RtcStats reports call figures such as
 * the duration and the bytes sent and received.
 */
package io.agora.rtc;

/**
 * Stand-in for the Agora call engine's IRtcEngineEventHandler (the call engine is not rebuilt
 * here): the events RtcEngine reports. Every callback does nothing unless overridden.
 */
public abstract class IRtcEngineEventHandler {

    /** Statistics of a call, reported when it is left; the app reads none of them. */
    public static class RtcStats {
    }

    public void onError(int err) {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onUserMuteVideo(int uid, boolean muted) {
    }

    public void onUserMuteAudio(int uid, boolean muted) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onNetworkQuality(int quality) {
    }

    public void onAudioQuality(int uid, int quality, short delay, short lost) {
    }

    public void onRtcStats(RtcStats stats) {
    }

    public void onConnectionLost() {
    }
}
