/*
 * Pairs an item position and its LoadingRotateView with an original and a small image URL. The
 * shorter constructors chain to the full one, leaving the URLs they are not given as null and the
 * original flag false.
 */
package com.syvitia.android.linkmessenger.model;

import android.text.TextUtils;

import com.syvitia.android.linkmessenger.ui.widget.LoadingRotateView;

/**
 * 消息图片对象以及加载
 */
public class ImgLoad {
	private int position;
	private LoadingRotateView loadingView;
	private String orgUrl;
	private String minUrl;
	private boolean isExistOriginal = false;

    public ImgLoad(int position, LoadingRotateView loadingView, String orgUrl, String minUrl, boolean isExistOriginal) {
        this.position = position;
        this.loadingView = loadingView;
        this.orgUrl = orgUrl;
        this.minUrl = minUrl;
        this.isExistOriginal = isExistOriginal;
    }

    public ImgLoad(int position, LoadingRotateView loadingView) {
        // Passes a null orgUrl, so isExistOriginal() returns false for beans built this way.
        this(position, loadingView, null, false);
    }

    public ImgLoad(int position, LoadingRotateView loadingView, String orgUrl, boolean isExistOriginal) {
        this(position, loadingView, orgUrl, null, isExistOriginal);
    }

	public int getPosition() {
		return position;
	}
	public LoadingRotateView getLoadingView() {
		return loadingView;
	}

	/**
	 * Changing orgUrl can change what isExistOriginal() returns, since that check reads it.
	 */
	public void setOrgUrl(String orgUrl) {
		this.orgUrl = orgUrl;
	}
	public String getOrgUrl() {
		return orgUrl;
	}
	public String getMinUrl() {
		return minUrl;
	}
	public boolean isExistOriginal() {
		// The stored flag counts only when orgUrl has text; a flag of true with a null or empty
		// orgUrl still returns false.
		return TextUtils.isEmpty(orgUrl) ? false : isExistOriginal;
	}
}
