/*
 * A do-nothing settings callback with changed and saved hooks for subclasses.
 */
package com.syvitia.im.core.storage.setting;

import com.syvitia.im.core.storage.Callback;

public class SettingListener implements Callback {
	public void onSettingChanged() {

	}

	public void onSettingSaved(){

	}
}
