/*
 * A do-nothing callback with a single completion hook for subclasses to override.
 */
package com.syvitia.im.core.storage.misc;

import com.syvitia.im.core.storage.Callback;

public class MiscListener implements Callback {
	public void onMiscDone() {
	}
}
