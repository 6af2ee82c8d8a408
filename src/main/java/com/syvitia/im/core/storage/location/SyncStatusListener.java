/*
 * A no-op progress callback that reports completed and total counts, either overall or per account
 * with a fail value; subclasses override the handlers they need.
 */
package com.syvitia.im.core.storage.location;

import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.storage.Callback;

public class SyncStatusListener implements Callback, CallbackTarget {
	public void onLocationCount(final long completed, final long total) {
	}

	public void onLocationCountDetail(final int fail, final String account,
            final long completed, final long total) {
	}
}
