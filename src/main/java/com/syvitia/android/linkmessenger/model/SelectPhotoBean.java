package com.syvitia.android.linkmessenger.model;

import android.widget.ImageView;

import java.io.Serializable;

public class SelectPhotoBean implements Serializable {
	
	public String smallPath;
	public String imagePath;
	public String thumbnailPath;
	public int width;
	public int height;
	public long addTime;
	public String albumName;
	public boolean isSelected = false;
	/**
	 * Holds a view reference, so the view stays reachable while this bean is. A view cannot be
	 * serialized, so a copy of the bean comes back without it.
	 */
	public transient ImageView currentSelectedImg;
	public boolean isLoadSuccess = false;
	public boolean isTempFile = false;
	public boolean isNewCamera = false;
	public int type;
	public String imageId;
	public boolean isLoadComplete = false;
	public int qualityType = 0;
}
