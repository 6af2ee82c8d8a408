package com.syvitia.android.linkmessenger.ui.stickerfactory.model;

import android.graphics.drawable.AnimationDrawable;

import magick.MagickImage;

/**
 * @Title: 表情选择页中的一个表情
 * One face of the face pages: the face template with the avatar put in, as an animation.
 */
public class FaceInfo extends StickerFaceInfo {
    /** The rendered animation, null until it is loaded. */
    public AnimationDrawable animation;
    /** The rendered frames. */
    public MagickImage[]     frames;
    /** Lock state of a locked face while its unlock dialog is open. */
    public Object            lockState;
    /** Set when a locked face has been unlocked: the GIF made while unlocking it. */
    public String            lockPassword;
}
