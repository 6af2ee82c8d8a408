/*
 * Delivers an account switch change to listeners. When onResult runs, each listener that
 * implements SyncSettingsListener gets the mask and enable values stored at construction, and
 * other listeners are skipped. The result data itself is not read.
 */
package com.syvitia.im.core.module.system;

import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.callback.setting.SyncSettingsListener;
import com.syvitia.im.core.module.EntityModule;
import com.syvitia.im.core.thread.dispatch.CollectionResultHandler;

import java.util.Collection;

public final class SyncSettingsLongTask extends CollectionResultHandler {

	final SyncSettings owner;
	final long mask;
	final long enable;

	public SyncSettingsLongTask(SyncSettings owner, EntityModule module, String taskName, long mask, long enable) {
		super(module, null);
		this.owner = owner;
		this.mask = mask;
		this.enable = enable;
	}

	@Override
	protected final void onResult(Object data, Collection listeners) {
		// The unchecked cast expects every listener to be a CallbackTarget; an element of another
		// type throws ClassCastException in the loop.
		for (CallbackTarget target : (Collection<CallbackTarget>) listeners) {
			if (target instanceof SyncSettingsListener) {
				((SyncSettingsListener) target).onAccountSwitchChanged(mask, enable);
			}
		}
	}

}
