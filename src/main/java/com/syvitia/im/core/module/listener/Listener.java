/*
 * Lets a ResourceHandle be registered with and unregistered from a holder.
 */
package com.syvitia.im.core.module.listener;

public interface Listener {
	public void register(ResourceHandle resourceHandle);
	public void unregister(ResourceHandle resourceHandle);
}
