package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

/**
 * Stand-in for the Agora call engine's RtcEngine (the call engine is not rebuilt here). It joins
 * and leaves channels on this device alone and reports that to the handler it was created with,
 * on the main thread. It sends and plays no media, so video views and mute and speaker settings
 * are checked but not kept. No other user's media can reach it, so no remote user ever joins.
 */
public class RtcEngine {
    /** Error codes, as the engine returns them. */
    public static final int ERR_INVALID_ARGUMENT = 2;
    public static final int ERR_NOT_READY = 3;
    public static final int ERR_REFUSED = 5;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final IRtcEngineEventHandler handler;
    private String channel;
    private int localUid;
    private boolean videoEnabled;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (context == null || appId == null || appId.length() == 0) {
            throw new IllegalArgumentException("context and appId are required");
        }
        return new RtcEngine(handler);
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    /** Joins the channel under the uid (0 picks one); fails while another channel is joined. */
    public synchronized int joinChannel(String key, final String channelName, String optionalInfo, int uid) {
        if (channelName == null || channelName.length() == 0) {
            return -ERR_INVALID_ARGUMENT;
        }
        if (channel != null) {
            return -ERR_REFUSED;
        }
        channel = channelName;
        // A uid of 0 becomes the uptime in milliseconds with the sign bit cleared; the Agora SDK
        // instead assigns a uid itself.
        localUid = uid != 0 ? uid : (int) (SystemClock.uptimeMillis() & 0x7fffffff);
        final int joinedUid = localUid;
        post(new Runnable() {
            @Override
            public void run() {
                // elapsed is always 0 here, where the SDK gives the milliseconds from joinChannel
                // to this event.
                handler.onJoinChannelSuccess(channelName, joinedUid, 0);
            }
        });
        return 0;
    }

    public synchronized int leaveChannel() {
        if (channel == null) {
            return -ERR_REFUSED;
        }
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        channel = null;
        post(new Runnable() {
            @Override
            public void run() {
                handler.onLeaveChannel(stats);
            }
        });
        return 0;
    }

    /**
     * Events go to the main looper here, and none are sent when the handler is null; the Agora SDK
     * calls its handler on a thread of its own instead.
     */
    private void post(Runnable event) {
        if (handler != null) {
            mainHandler.post(event);
        }
    }

    public synchronized int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public synchronized int disableVideo() {
        videoEnabled = false;
        return 0;
    }

    public synchronized int setupLocalVideo(VideoCanvas canvas) {
        if (canvas == null || canvas.view == null) {
            return -ERR_INVALID_ARGUMENT;
        }
        return 0;
    }

    /** Binds a remote user's video to a view; refused while no channel is joined. */
    public synchronized int setupRemoteVideo(VideoCanvas canvas) {
        if (canvas == null || canvas.view == null) {
            return -ERR_INVALID_ARGUMENT;
        }
        if (channel == null) {
            return -ERR_NOT_READY;
        }
        return 0;
    }

    public synchronized int muteLocalVideoStream(boolean muted) {
        return 0;
    }

    public synchronized int muteLocalAudioStream(boolean muted) {
        return 0;
    }

    public synchronized int muteAllRemoteVideoStreams(boolean muted) {
        return 0;
    }

    public synchronized int muteAllRemoteAudioStreams(boolean muted) {
        return 0;
    }

    public synchronized int setEnableSpeakerphone(boolean enabled) {
        return 0;
    }

    public synchronized int switchCamera() {
        if (!videoEnabled) {
            return -ERR_NOT_READY;
        }
        return 0;
    }
}
