/*
 * A choice row of a time label, a selection flag and a distance; distance stays 0 unless the
 * three-argument constructor is used.
 */
package com.syvitia.android.linkmessenger.model;

public class SecretChatTimeBean {
	public SecretChatTimeBean() {
	}
	public SecretChatTimeBean(String time, boolean isSelect) {
		this.time = time;
		this.isSelect = isSelect;
	}
	public SecretChatTimeBean(String time, int distance, boolean isSelect) {
		this.time = time;
		this.distance = distance;
		this.isSelect = isSelect;
	}
	public String time;
	public boolean isSelect;
	public int distance;
}
