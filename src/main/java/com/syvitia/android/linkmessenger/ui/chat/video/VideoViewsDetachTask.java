/*
 * Empties the call screen's video containers: the main chat frame, the top frame, the self preview
 * and every frame of the group grid. It then drops the screen's reference to the main surface
 * view, all on whichever thread runs it.
 */
package com.syvitia.android.linkmessenger.ui.chat.video;

import android.widget.FrameLayout;

import com.syvitia.android.linkmessenger.ui.widget.video.ChatVideoGroupView;

/**
 * Detaches every rendered view from the call's containers. groupVideoView is read without a null
 * check, so it must exist whenever this runs.
 */
final class VideoViewsDetachTask implements Runnable {
    final VideoActivity activity;

    VideoViewsDetachTask(VideoActivity videoactivity) {
        activity = videoactivity;

    }

    public void run() {
        // Each frame is checked for null and for children, so a layout that lacks a frame still
        // runs through, and empty frames are not touched.
        if (activity.videoChatFrame != null && activity.videoChatFrame.getChildCount() != 0) {
            activity.videoChatFrame.removeAllViews();
        }
        if (activity.singleTopFrame != null && activity.singleTopFrame.getChildCount() != 0) {
            activity.singleTopFrame.removeAllViews();
        }
        if (activity.selfPreviewFrame != null && activity.selfPreviewFrame.getChildCount() != 0) {
            activity.selfPreviewFrame.removeAllViews();
        }
        ChatVideoGroupView groupView = activity.groupVideoView;
        // Both a null array and a null slot in it are skipped; only frames that hold children are
        // cleared.
        if (groupView.videoFrames != null) {
            for (FrameLayout frame : groupView.videoFrames) {
                if (frame != null && frame.getChildCount() > 0) {
                    frame.removeAllViews();
                }
            }
        }
        // The main preview surface is removed last, and only when one is present.
        if (activity.mainSurfaceView != null) {
            // Only the screen's field is cleared here; the view leaves its parent only through the
            // removeAllViews calls above.
            activity.mainSurfaceView = null;
        }

    }
}
