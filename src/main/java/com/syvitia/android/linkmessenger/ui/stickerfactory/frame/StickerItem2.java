/*
 * Plain mutable holder for one frame choice while a sticker is being made, grouping its local
 * image paths, the built animation and its frames, the selection flag and the saved face record.
 */
package com.syvitia.android.linkmessenger.ui.stickerfactory.frame;

import android.graphics.drawable.AnimationDrawable;

import com.syvitia.im.core.dao.model.StickerFaceItem;

/**
 * @Title: 生成贴图中间状态信息
 */
public final class StickerItem2 {
    public String               thumbPath;        //frame缩略图本地路径

    public String               imagePath;        //frame图片本地路径
    public String               singleFramePath;  //单帧frame图片本地路径

    public AnimationDrawable    animation;
    public Object[]             frames;           //帧
    public boolean              selected;         //frame是否被选中
    public StickerFaceItem      faceItem;         //保存到本地的frame
}
