/*
 * Serializable draft of a post: text, privacy id, location, forwarding data, an array of user
 * names, and a list of SelectPhotoBean images.
 */
package com.syvitia.android.linkmessenger.model;

import android.text.TextUtils;

import com.syvitia.utils.FileUtils;

import java.io.Serializable;
import java.util.List;

public class SelectAlbumBean implements Serializable {
	
	private static final long serialVersionUID = -2459805069279685054L;
	
	public int count = 0;
	public String content;
	public int iprivacyId;
	public String locationName;
	public double fLongitude;
	public double fLatitude;
	public boolean isSelected = false;
	public List<SelectPhotoBean> imageList;
	public String phoneName;
	public String forwardMomentId;
	public boolean isForward = false;
	public int iType;
	public String[] strAtUserArr;
	
	/**
	 * A null list and an empty list both count as having no images.
	 */
	public boolean isEmptyImage() {
		return imageList == null || imageList.size() == 0;
	}
	
	/**
	 * Skips entries whose imagePath is empty or whose file FileUtils does not find. Example: paths
	 * [empty, missing file, existing file] return the third; null if no entry passes.
	 */
	public String getFirstImagePath() {
		if (imageList != null && imageList.size() > 0) {
			int size = imageList.size();
			for (int i = 0; i < size; i++) {
				SelectPhotoBean bean = imageList.get(i);
				if (TextUtils.isEmpty(bean.imagePath))
					continue;
				
				if (FileUtils.fileExists(bean.imagePath)) {
					return bean.imagePath;
				}
			}
		}
		return null;
	}
	
}
