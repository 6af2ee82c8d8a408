package com.syvitia.im.core.module.listener;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps registered handles in a HashSet, so registering the same handle twice stores it once.
 */
public final class ListenerRegistry implements Listener {
	public Set<ResourceHandle> listeners;

	@Override
	public final void register(ResourceHandle resourceHandle) {
		// The set is created on first registration; before that, unregister does nothing.
		if (this.listeners == null) {
			this.listeners = new HashSet();
		}
		synchronized (this.listeners) {
			this.listeners.add(resourceHandle);
		}
	}

	@Override
	public final void unregister(ResourceHandle resourceHandle) {
		if (this.listeners != null) {
			synchronized (this.listeners) {
				this.listeners.remove(resourceHandle);
			}
		}
	}
}
