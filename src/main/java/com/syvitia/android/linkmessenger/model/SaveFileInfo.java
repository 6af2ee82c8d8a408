/*
 * Public-field holder linking a position and size to source and saved file paths and a bitmap.
 */
package com.syvitia.android.linkmessenger.model;

import android.graphics.Bitmap;

public class SaveFileInfo {
	public int position;
	public int width;
	public int height;
	public String orgFilePath;//原始文件路径
	public String saveFilePath;//保存文件路径
	public Bitmap bitmap;//图片
}
