/*
 * Delivers one location count detail event (a type, a text and two long counters) to each
 * SyncStatusListener in the collection that the base notifier passes to onResult. The values are
 * fixed when the notifier is built, so one instance reports one snapshot.
 */
package com.syvitia.im.core.module.system;

import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.storage.location.SyncStatusListener;
import com.syvitia.im.core.thread.task.AsyncCollectionNotifier;

import java.util.Collection;
import java.util.Iterator;

public final class LocationCountDetailNotifier extends AsyncCollectionNotifier {

    final SyncSettings syncSettings;
    final String text;
    final long total;
    final long count;
    final int type;

    public LocationCountDetailNotifier(SyncSettings syncSettings, CachedModule m, String methodName, int type, String text, long total, long count) {
        super(m, null);
        this.syncSettings = syncSettings;
        this.type = type;
        this.text = text;
        this.total = total;
        this.count = count;
    }

    /**
     * The obj argument is not read; only the entries of list matter.
     */
    @Override
    protected final void onResult(Object obj, Collection list) {
        SyncStatusListener cb;
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            // The collection may hold other kinds of objects, and those are passed over without a
            // callback.
            if(!(next instanceof SyncStatusListener)){
                continue;
            }
            cb = (SyncStatusListener) next;
            cb.onLocationCountDetail(type, text, total, count);
        }
    }

}
