/*
 * Generic answer holder. Three delivery methods forward to one overridable onResult, and the
 * Listener reference ties the callback to the screen that asked.
 */
package com.syvitia.im.core.callback;

import com.syvitia.im.core.module.listener.Listener;

/**
 * The answer to one request of a module, kept by the listener (a screen's registry) that asked,
 * so that it is dropped when the screen goes away. Every way the modules deliver the answer ends
 * in {@link #onResult}.
 *
 * @param <T> the response of the request
 */
public abstract class MobileInviteCallback<T> {

    /**
     * Public and mutable. It is set only by the constructor here.
     */
    public Listener listener;

    public MobileInviteCallback(Listener listener) {
        this.listener = listener;
    }

    /**
     * The result: 0 or an error code, and the response. Does nothing unless overridden.
     */
    public void onResult(int errorCode, T result) {
    }

    public void onComplete(int errorCode, T result) {
        onResult(errorCode, result);
    }

    public void onInviteResult(int errorCode, T result) {
        onResult(errorCode, result);
    }

    /**
     * Unchecked cast. Because of erasure, a response of the wrong type is not caught here and
     * fails only where the subclass uses it as T.
     */
    @SuppressWarnings("unchecked")
    public void onResponse(int errorCode, Object response) {
        onResult(errorCode, (T) response);
    }
}
