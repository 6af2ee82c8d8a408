/*
 * Public-field holder of a count and a list of string-to-string maps.
 */
package com.syvitia.android.linkmessenger.model;

import java.util.List;
import java.util.Map;

/**
 * Facebook 好友列表
 *
 */
public class FbFriendInfo {
	public int count;
	public List<Map<String, String>> items;
}
