/*
 * Composites an avatar image onto every frame of an animated sticker using the magick library. The
 * result goes either into an AnimationDrawable for on-screen preview or into a GIF file. Both
 * paths break the source into frames, use compositeFrame to place the avatar on frame i by the
 * FrameInfo at index i, and report frame bitmaps to a FrameListener. Non-animated sources are
 * rejected: buildAnimation returns null and exportGif returns false.
 */
package com.syvitia.android.linkmessenger.ui.stickerfactory.render;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.syvitia.android.linkmessenger.ui.stickerfactory.frame.FrameInfo;
import com.syvitia.android.linkmessenger.ui.stickerfactory.render.listener.FrameListener;
import com.syvitia.util.Logger;

import java.util.List;

import magick.ImageInfo;
import magick.MagickException;
import magick.MagickImage;
import magick.PixelPacket;
import magick.util.MagickBitmap;

/**
 * @Title: 贴图渲染
 */
public final class StickerGifRenderer {

    /**
     * Returns null for an empty path, a non-animated source or a magick failure; otherwise returns
     * one drawable frame per source frame, each shown for the source delay.
     */
    public static AnimationDrawable buildAnimation(String srcStickerPath, String avatarImagePath, List<FrameInfo> frameList, FrameListener listener) {
        if (TextUtils.isEmpty(srcStickerPath)) {
            return null;
        }
        AnimationDrawable resultDrawable = new AnimationDrawable();
        try {
            MagickImage image = new MagickImage(new ImageInfo(srcStickerPath));
            if(image.isAnimatedImage()) {
                MagickImage[] images = image.breakFrames();
                //取出每帧图片的时间
                int delay = image.getDelay();
                for (int i=0; i<images.length; i++) {
                    //依据frameInfo添加头像
                    if (!TextUtils.isEmpty(avatarImagePath)) {
                        // Frames beyond the end of frameList get a null FrameInfo and no avatar; a
                        // 10-frame sticker with 6 entries composites frames 0 to 5 only.
                        FrameInfo rect = frameList != null && frameList.size() > i ? frameList.get(i) : null;
                        images[i] = compositeFrame(images[i], avatarImagePath, rect);
                    }

                    Bitmap frameBmp = MagickBitmap.ToBitmap(images[i]);

                    //回调每帧渲染
                    if (listener != null) {
                        // The listener gets every frame, composited or not, before the frame is
                        // added to the drawable.
                        listener.onFrameRendered(i, frameBmp);
                    }

                    /* 一帧持续 delay*10 毫秒 */
                    resultDrawable.addFrame(new BitmapDrawable(frameBmp), delay * 10);
                }

                //回调渲染完成
                if (listener != null) {
                    listener.onAnimationRendered(images);
                }
            } else {
                resultDrawable = null;
            }
        } catch (MagickException e) {
            e.printStackTrace();
            return null;
        }

        return resultDrawable;
    }

    /**
     * Joins the frames into one image and writes it to destGifFile as GIF; returns false on any
     * magick error.
     */
    private static boolean saveGif(MagickImage[] images, String destGifFile) {
        try {
            MagickImage gifImage = new MagickImage(images);
            gifImage.setImageFormat("gif");
            gifImage.setFileName(destGifFile);
            ImageInfo imageInfo = new ImageInfo(destGifFile);
            imageInfo.setMagick("gif");
            gifImage.writeImage(imageInfo);
            return true;
        } catch (MagickException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns false for an empty source or destination path, a non-animated source or a magick
     * error; otherwise returns the result of writing the GIF.
     */
    public static boolean exportGif(String srcStickerPath, String avatarImagePath, List<FrameInfo> frameList, String destGifFile, FrameListener listener) {
        if (TextUtils.isEmpty(srcStickerPath) || TextUtils.isEmpty(destGifFile)) {
            return false;
        }
        try {
            MagickImage image = new MagickImage(new ImageInfo(srcStickerPath));
            if(image.isAnimatedImage()) {
                MagickImage[] images = image.breakFrames();
                //取出每帧图片的时间
                int delay = image.getDelay();
                for (int i=0; i<images.length; i++) {
                    //依据frameInfo添加头像
                    if (!TextUtils.isEmpty(avatarImagePath)) {
                        FrameInfo rect = frameList != null && frameList.size() > i ? frameList.get(i) : null;
                        images[i] = compositeFrame(images[i], avatarImagePath, rect);

                        //回调渲染
                        if (listener != null) {
                            // Bitmaps are reported only for composited frames, which happens only
                            // when an avatar path is given.
                            listener.onFrameRendered(i, MagickBitmap.ToBitmap(images[i]));
                        }
                    }
                    // Every frame gets the single delay read from the source image.
                    images[i].setDelay(delay);
                    // GIF disposal method 2 clears each frame's area to the background before the
                    // next frame is drawn.
                    images[i].setDispose(2);
                }
                return saveGif(images, destGifFile);
            } else {
                return false;
            }
        } catch (MagickException e) {
            Logger.printError("Magick" + e.getMessage());
            return false;
        }
    }

    /**
     * Returns frame unchanged when frameInfo is null; otherwise draws the scaled and rotated
     * avatar onto it at the given position.
     */
    private static MagickImage compositeFrame(MagickImage frame, String avatarImagePath, FrameInfo frameInfo) throws MagickException {
        if(frameInfo != null) {
            MagickImage overImage = new MagickImage(new ImageInfo(avatarImagePath));
            int w = frame.getWidth();
            int h = frame.getHeight();
            // Default size is half the frame width, with height kept in the avatar's proportion: a
            // 240-wide frame and a 100x80 avatar give fw 120 and fh 80*120/100 = 96.
            int fw = w/2; //宽度为贴图的二分之一
            int fh = overImage.getHeight()*fw/overImage.getWidth();
            //x y默认位置
            int x = w - (fh/2+fw);
            int y = h - (fh/2+fh);
            if (frameInfo != null) {
                // The parsed size replaces the defaults only when both width and height are
                // nonzero, while x and y always come from frameInfo.
                fw = frameInfo.width != 0 && frameInfo.height !=0 ? frameInfo.width : fw;
                fh = frameInfo.width != 0 && frameInfo.height !=0 ? frameInfo.height : fh;
                x = (int)frameInfo.x;
                y = (int)frameInfo.y;
            }
            //缩放后再旋转
            overImage = overImage.scaleImage(fw, fh);
            overImage.setBackgroundColor(PixelPacket.queryColorDatabase("transparent"));
            double degree = frameInfo.rotation;
            overImage = overImage.rotateImage(degree);

            try {
                // A composite failure is only logged, and the frame is still returned.
                frame.compositeImage(25, overImage, x, y);
            } catch (MagickException e) {
                e.printStackTrace();
            }
        }
        return frame;
    }
}
