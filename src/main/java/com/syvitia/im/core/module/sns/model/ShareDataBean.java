/*
 * Has no methods or checks, so any mix of fields may be set, and a reader has to test each one for
 * null, the images array included.
 */
package com.syvitia.im.core.module.sns.model;

/**
 * Data shared into a moment by another app: the app's name, package and download url, and the
 * shared text, url, video and image paths. Plain public fields, null until assigned.
 */
public class ShareDataBean {
	public String appName;
	public String appPackage;
	public String appDownUrl;

	public String text;
	public String url;
	public String video;
	public String[] images;
}
