/*
 * Looks up strings and integers by numeric resource id, and reports through isReady whether
 * lookups can be made.
 */
package com.syvitia.im.core.module.chat.callback;

public interface ResourceLookup {
	public String getString(int resId);
	public int getInt(int resId) ;
	public boolean isReady();
}
