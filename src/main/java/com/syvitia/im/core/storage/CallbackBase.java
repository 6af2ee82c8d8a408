package com.syvitia.im.core.storage;

import com.syvitia.im.core.module.listener.ListenerRegistry;

/**
 * Result callback that keeps a reference to its listener registry.
 *
 * @param <T> result type
 */
public abstract class CallbackBase<T> {
    /**
     * Public and mutable, so the registry can be replaced after construction.
     */
    public ListenerRegistry module;

    public CallbackBase(ListenerRegistry module) {
        this.module = module;
    }

    public abstract void onResult(int seq, T result);
}
