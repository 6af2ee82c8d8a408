/*
 * Pairs a callback with the Listener it was registered on, so that release can unregister it and
 * hand back the callback.
 */
package com.syvitia.im.core.module.listener;

import com.syvitia.im.core.callback.MobileInviteCallback;

public final class ResourceHandle<T> {
	public MobileInviteCallback<T> value = null;
	public Listener listener;
	
	public ResourceHandle(MobileInviteCallback<T> callback, Listener listener) {
		this.value = callback;
		this.listener = listener;
	}
	
	/**
	 * Unregisters only once, since listener is then cleared; a second call returns null.
	 */
	public final MobileInviteCallback<T> release() {
		if (this.listener != null && this.value != null) {
			this.listener.unregister(this);
			this.listener = null;
		}
		MobileInviteCallback<T> result = this.value;
		this.value = null;
		return result;
	}
}
