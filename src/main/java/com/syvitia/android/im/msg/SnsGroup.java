/*
 * Wraps a single group id, which is kept as a String.
 */
package com.syvitia.android.im.msg;

public class SnsGroup {
	public String llGroupId;
}
