/*
 * Base for screen presenters: it resolves a Context lazily, records each listener bound to a
 * module so it can be put back on resume and removed on pause, and releases bindings and observer
 * handles on destroy. attach stores the activity, notes whether the screen started fresh (null
 * Bundle) and then calls loadData, where subclasses bind their listeners. Every binding is keyed
 * on the presenter itself. When autoResume is false, onResume and onPause do nothing, and bindings
 * stay registered until onDestroy.
 */
package com.syvitia.android.linkmessenger.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.syvitia.util.AppContextUtil;
import com.syvitia.util.DeviceUtils;
import com.syvitia.android.linkmessenger.utils.ToastUtils;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.module.EntityModule;
import com.syvitia.im.core.module.listener.Listener;
import com.syvitia.im.core.module.listener.ListenerRegistry;
import com.syvitia.im.core.module.listener.ResourceHandle;

import java.util.ArrayList;
import java.util.List;

public class BasePresenter implements Presenter {
    private Context context;
    private Activity activity;
    /**
     * True only when attach received a null Bundle; it decides whether isOnlineAndLoggedIn shows
     * the no-network toast.
     */
    private boolean freshStart = false;
    private ListenerRegistry observerRegistry;
    private List<Binding> bindings;
    private boolean destroyed = false;
    public boolean autoResume = true;

    /**
     * Prefers the activity's context and falls back to the core manager's; the first non-null
     * result is cached.
     */
    public final Context getContext() {
        if (context == null) {
            context = AppContextUtil.getContext(activity);
            if (context == null) {
                context = CoreManager2.getInstance().getContext();
            }
        }
        return context;
    }

    @Override
    public final <T extends CallbackTarget> void bindModule(EntityModule<T> module, T data) {
        if (bindings == null) {
            bindings = new ArrayList<>();
        }
        // The listener is registered at once, before any onResume; the recorded Binding lets later
        // pause and resume calls remove and re-add it.
        module.putEntity(this, data);
        synchronized (bindings) {
            bindings.add(new Binding<T>(module, data));
        }
    }

    /**
     * The same for a module that keeps its listeners in a {@link CachedModule}.
     */
    public final <T extends Callback> void bindModule(CachedModule<T> module, T data) {
        if (bindings == null) {
            bindings = new ArrayList<>();
        }
        // The listener is registered at once under this presenter as key, and recorded for later
        // pause and resume calls.
        module.put(this, data);
        synchronized (bindings) {
            bindings.add(new Binding(module, data));
        }
    }

    /**
     * Removes each listener from its module but keeps the list, so onResume can register the same
     * bindings again.
     */
    private void unbindAll() {
        if (bindings == null || bindings.size() == 0) {
            return;
        }
        synchronized (bindings) {
            for (Binding data : bindings) {
                data.remove(this);
            }
        }
    }

    @Override
    public final void disableResume(boolean disable) {
        autoResume = false;
    }

    /**
     * Lazily creates the observer registry.
     *
     * @return the observer registry of this presenter
     */
    @Override
    public final Listener getObserverRegistry() {
        // Checked again inside the lock so concurrent first calls end up with one registry.
        if (observerRegistry == null) {
            synchronized (this) {
                if (observerRegistry == null) {
                    observerRegistry = new ListenerRegistry();
                }
            }
        }
        return observerRegistry;
    }

    public void loadData() {
    }

    @Override
    public final void attach(Activity activity, Bundle data) {
        this.activity = activity;
        freshStart = data == null;
        loadData();
    }

    @Override
    public final void onResume() {
        // With autoResume false, listeners are neither re-added here nor removed in onPause.
        if (!autoResume) return;
        if (bindings == null || bindings.size() == 0) {
            return;
        }
        synchronized (bindings) {
            for (Binding data : bindings) {
                data.put(this);
            }
        }
    }

    @Override
    public final void onPause() {
        if (!autoResume) return;
        unbindAll();
    }

    @Override
    public void onDestroy() {
        // Listeners are removed from their modules before the list is cleared, so no module keeps
        // this presenter as a key after destroy.
        destroyed = true;
        unbindAll();
        if (this.observerRegistry != null) {
            // release every handle held by the observer registry
            ListenerRegistry registry = this.observerRegistry;
            if (registry.handles != null) {
                synchronized (registry.handles) {
                    for (ResourceHandle handle : registry.handles) {
                        // Each handle's value and listener are nulled before the list is cleared,
                        // so a handle kept elsewhere no longer points at them.
                        handle.value = null;
                        handle.listener = null;
                    }
                    registry.handles.clear();
                }
            }
        }
        if (bindings != null) {
            synchronized (bindings) {
                // An empty list makes any later onResume or onPause return early.
                bindings.clear();
            }
        }
    }

    /**
     * 是否在线并且已登录
     *
     * @param toast
     *            是否弹出提示
     * @return true：可以操作，false：不能进行操作
     */
    public final boolean isOnlineAndLoggedIn(boolean toast) {
        boolean result;
        // Fails if either the network is down or the account is not logged in; the toast is shown
        // only when asked for and the screen started fresh.
        if (!DeviceUtils.isNetworkAvailable(getContext()) || !CoreManager2.getInstance().getAccountLoginModule().isLogined()) {
            result = false;
            if (toast && freshStart) {
                ToastUtils.showNoNetworkToast();
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Exactly one of module and cachedModule is set, chosen by the constructor used, and put and
     * remove call whichever one is set.
     */
    private final class Binding<T extends CallbackTarget> {
        EntityModule module;
        CachedModule cachedModule;
        Object data;

        Binding(EntityModule module, T data) {
            this.module = module;
            this.data = data;
        }

        Binding(CachedModule module, Callback data) {
            this.cachedModule = module;
            this.data = data;
        }

        void put(Object key) {
            if (module != null) {
                module.putEntity(key, (CallbackTarget) data);
            } else {
                cachedModule.put(key, (Callback) data);
            }
        }

        void remove(Object key) {
            if (module != null) {
                module.removeEntity(key);
            } else {
                cachedModule.remove(key);
            }
        }
    }
}
