package com.syvitia.im.core.module.listener;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps registered handles in a HashSet, so registering the same handle twice stores it once. As a
 * ListenerSet it also holds the Subscriptions whose callbacks name it as their registry.
 */
public final class ListenerRegistry extends ListenerSet implements Listener {
	public Set<ResourceHandle> handles;

	@Override
	public final void register(ResourceHandle resourceHandle) {
		// The set is created on first registration; before that, unregister does nothing.
		if (this.handles == null) {
			this.handles = new HashSet();
		}
		synchronized (this.handles) {
			this.handles.add(resourceHandle);
		}
	}

	@Override
	public final void unregister(ResourceHandle resourceHandle) {
		if (this.handles != null) {
			synchronized (this.handles) {
				this.handles.remove(resourceHandle);
			}
		}
	}
}
