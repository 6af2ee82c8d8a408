/*
 * Delivers one location count event, a total and a count, to each SyncStatusListener found in the
 * collection that the base notifier hands to onResult. Both numbers are captured at construction.
 */
package com.syvitia.im.core.module.system;

import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.storage.location.SyncStatusListener;
import com.syvitia.im.core.thread.task.AsyncCollectionNotifier;

import java.util.Collection;
import java.util.Iterator;

public final class LocationCountNotifier extends AsyncCollectionNotifier {

    final SyncSettings syncSettings;
    final long total;
    final long count;

    public LocationCountNotifier(SyncSettings syncSettings, CachedModule m, String methodName, long total, long count) {
        // The module goes to the base notifier with a null second argument; syncSettings and
        // methodName play no part in delivery here.
        super(m, null);
        this.syncSettings = syncSettings;
        this.total = total;
        this.count = count;
    }

    @Override
    protected final void onResult(Object obj, Collection list) {
        SyncStatusListener cb;
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            // Entries that are not SyncStatusListener instances are skipped.
            if(!(next instanceof SyncStatusListener)){
                continue;
            }
            cb = (SyncStatusListener) next;
            cb.onLocationCount(total, count);
        }
    }

}
