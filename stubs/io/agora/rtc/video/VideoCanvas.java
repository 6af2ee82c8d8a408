package io.agora.rtc.video;

import android.view.View;

/**
 * Stand-in for the Agora call engine's VideoCanvas (the call engine is not rebuilt here): the view
 * a user's video is drawn in. The engine draws no video, so the render mode and the user are not
 * kept.
 */
public class VideoCanvas {
    public static final int RENDER_MODE_HIDDEN = 1;

    public View view;

    public VideoCanvas(View view) {
        this.view = view;
    }

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
    }
}
