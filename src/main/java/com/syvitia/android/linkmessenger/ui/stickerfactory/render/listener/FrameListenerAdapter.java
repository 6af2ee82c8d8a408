/*
 * A FrameListener with empty callbacks, so a caller such as saveSticker overrides only the one it
 * needs.
 */
package com.syvitia.android.linkmessenger.ui.stickerfactory.render.listener;

import android.graphics.Bitmap;

import magick.MagickImage;

/**
 * @Title: 帧渲染回调
 */
public class FrameListenerAdapter implements FrameListener {

    @Override
    public void onFrameRendered(int frameIndex, Bitmap frameBitmap) {

    }

    @Override
    public void onAnimationRendered(MagickImage[] images) {

    }
}
