/*
 * Gives every module the context and core references it reads after attach, plus two helpers that
 * wrap a callback in a handle. Each helper registers that handle with the listener or registry the
 * callback itself carries. The helpers do not depend on the module's own state, so the listener
 * link comes only from the callback.
 */
package com.syvitia.im.core.module;

import android.content.Context;

import com.syvitia.im.core.CoreManager;
import com.syvitia.im.core.ImCore;
import com.syvitia.im.core.callback.MobileInviteCallback;
import com.syvitia.im.core.module.listener.Listener;
import com.syvitia.im.core.module.listener.ListenerRegistry;
import com.syvitia.im.core.module.listener.ResourceHandle;
import com.syvitia.im.core.module.listener.Subscription;
import com.syvitia.im.core.storage.CallbackBase;

public abstract class BaseModule {

    /**
     * mContext, core and controller are all filled by attach and stay null until it runs.
     */
    public Context mContext;
    public ImCore core;
    public CoreManager controller;

    /**
     * 初始化
     */
    public void attach(ImCore instance) {
        // instance must not be null because its context is read next. Until attach runs, mContext,
        // core and controller stay null.
        this.core = instance;
        // The same ImCore object is stored a second time under its CoreManager type, so both
        // fields always point to one instance.
        this.controller = instance;
        this.mContext = instance.getContext();
    }

    public final Context getContext() {
        return mContext;
    }

    /**
     * 清理资源, 子类可覆盖
     */
    public void release() {
    }

    /**
     * 包装回调并注册到它的监听器; resource为null时返回null
     */
    protected final <T> ResourceHandle<T> createCallback(MobileInviteCallback<T> resource) {
        ResourceHandle<T> result = null;

        if (null != resource) {
            // The listener comes from the callback, not from this module, so a callback with no
            // listener still gets a handle that is simply never registered.
            Listener parent = resource.listener;

            result = new ResourceHandle<T>(resource, parent);

            if (null != parent) {
                parent.register(result);
            }
        }

        return result;
    }

    /**
     * 包装回调并加入它的注册表; callback为null时返回null
     */
    public static <T> Subscription<T> subscribe(CallbackBase<T> callback) {
        Subscription<T> result = null;

        if (null != callback) {
            // As in createCallback, a callback with a null module is wrapped but left
            // unregistered; callers get the Subscription either way.
            ListenerRegistry registry = callback.module;
            result = new Subscription<T>(callback, registry);

            if (null != registry) {
                registry.addListener(result);
            }
        }

        return result;
    }
}
