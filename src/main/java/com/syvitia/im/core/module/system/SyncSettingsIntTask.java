/*
 * Result handler for integer sync settings. It keeps the type, ids, values and key it was built
 * with, but when onResult runs it walks the listeners without calling any of them.
 */
package com.syvitia.im.core.module.system;

import com.syvitia.im.core.module.EntityModule;
import com.syvitia.im.core.thread.dispatch.CollectionResultHandler;

import java.util.Collection;

public final class SyncSettingsIntTask extends CollectionResultHandler {

	final SyncSettings owner;
	final int type;
	final int[] ids;
	final int[] values;
	final String key;

	public SyncSettingsIntTask(SyncSettings owner, EntityModule module, String taskName, int type, int[] ids, int[] values, String key) {
		super(module, null);
		this.owner = owner;
		this.type = type;
		this.ids = ids;
		this.values = values;
		this.key = key;
	}

	@Override
	protected final void onResult(Object data, Collection listeners) {
		// 不通知监听者
		for (Object listener : listeners) {
		}
	}

}
