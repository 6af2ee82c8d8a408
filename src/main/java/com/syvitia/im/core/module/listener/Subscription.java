package com.syvitia.im.core.module.listener;

import com.syvitia.im.core.storage.CallbackBase;

/**
 * Contains a listener and a reference to a {@link ListenerRegistry} to un-subscribe the listener from
 * the registry.
 */
public final class Subscription<T> {
	/**
	 * The target becomes null after release, which marks the subscription as spent.
	 */
	public CallbackBase<T> target = null;
	public ListenerRegistry registry;

	public Subscription(final CallbackBase<T> target, final ListenerRegistry registry) {
		this.target = target;
		this.registry = registry;
	}

	/**
	 * unregisters listener and returns the contained listener instance.
	 */
	public final CallbackBase<T> release() {
		// The registry is only told to remove this subscription while both fields are set, so a
		// second release does not call removeListener again.
		if ((null != registry) && (null != this.target)) {
			registry.removeListener(this);
			registry = null;
		}
		// Returns the listener once; any later call returns null.
		CallbackBase<T> result = target;
		target = null;
		return result;
	}
}
