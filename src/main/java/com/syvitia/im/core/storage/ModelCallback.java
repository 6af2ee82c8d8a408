package com.syvitia.im.core.storage;

import com.syvitia.im.core.module.BaseModule;

/**
 * Callback that receives a module instance.
 *
 * @param <T> module type
 */
public interface ModelCallback<T extends BaseModule> {
    /**
     * Bounded by BaseModule, so implementers receive the concrete module without casting.
     */
    public void onModel(T module);
}
