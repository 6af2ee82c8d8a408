/*
 * Delivers one location result to each registered LocationCallback; LocationModule.updateLocation
 * runs it on the UI thread executor. Each non-null callback is removed through the iterator right
 * after it is called, so it hears once per registration. info may be null when there was neither a
 * fix nor saved data.
 */
package com.syvitia.im.core.module.system;

import com.syvitia.im.core.module.system.model.LocationInfo;

import java.util.Iterator;
import java.util.concurrent.Callable;

final class NotifyLocationListenersTask implements Callable {
    final LocationModule locationModule;
    final LocationInfo info;

    NotifyLocationListenersTask(LocationModule locationModule, LocationInfo info) {
        this.locationModule = locationModule;
        this.info = info;
    }

    public final Object call() throws Exception {
        final Iterator it = locationModule.listeners.iterator();
        while (it.hasNext()) {
            final LocationModule.LocationCallback callback = (LocationModule.LocationCallback) it.next();
            if (callback != null) {
                callback.onLocationFound(info);
                it.remove();
            }
        }
        return null;
    }
}
