/*
 * Delivers a chat-level switch change to listeners. Each SyncSettingsListener among them gets the
 * setting type, the key string, the mask and the enable value stored at construction. Listeners of
 * other types are skipped, and the result data is ignored.
 */
package com.syvitia.im.core.module.system;

import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.callback.setting.SyncSettingsListener;
import com.syvitia.im.core.module.EntityModule;
import com.syvitia.im.core.thread.dispatch.CollectionResultHandler;

import java.util.Collection;

public final class SyncSettingsStringLongTask extends CollectionResultHandler {

	final SyncSettings owner;
	final int type;
	final String key;
	final long mask;
	final long enable;

	public SyncSettingsStringLongTask(SyncSettings owner, EntityModule module, String taskName, int type, String key, long mask, long enable) {
		super(module, null);
		this.owner = owner;
		this.type = type;
		this.key = key;
		this.mask = mask;
		this.enable = enable;
	}

	@Override
	protected final void onResult(Object data, Collection listeners) {
		// The four values are fixed when the task is built, so every matching listener receives
		// the same arguments whatever the result data is.
		for (CallbackTarget target : (Collection<CallbackTarget>) listeners) {
			if (target instanceof SyncSettingsListener) {
				((SyncSettingsListener) target).onChatSwitchChanged(type, key, mask, enable);
			}
		}
	}

}
