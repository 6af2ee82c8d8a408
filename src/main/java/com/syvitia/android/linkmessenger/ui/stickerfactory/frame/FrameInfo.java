/*
 * Plain mutable record of one avatar placement on a frame: position, rotation angle and target
 * size.
 */
package com.syvitia.android.linkmessenger.ui.stickerfactory.frame;

/**
 * @Title: frame中单个图片位置、大小和旋转角度信息
 */
public final class FrameInfo {
    public float  x;
    public float  y;
    public double rotation;
    public int    width;
    public int    height;
}
