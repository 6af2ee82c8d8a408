/*
 * Receives each rendered frame's bitmap by index and, from buildAnimation, all frames at the end.
 */
package com.syvitia.android.linkmessenger.ui.stickerfactory.render.listener;

import android.graphics.Bitmap;

import magick.MagickImage;

/**
 * @Title: 帧渲染回调
 */
public interface FrameListener {
    void onFrameRendered(int frameIndex, Bitmap frameBitmap);

    void onAnimationRendered(MagickImage[] images);
}
