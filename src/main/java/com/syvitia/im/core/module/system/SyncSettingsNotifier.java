/*
 * Holds one sync settings event for asynchronous delivery: a type, key and value arrays, and a
 * text. They go to the base collection notifier, which later calls onResult with a collection. The
 * arrays are stored as given.
 */
package com.syvitia.im.core.module.system;

import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.thread.task.AsyncCollectionNotifier;

import java.util.Collection;

public final class SyncSettingsNotifier extends AsyncCollectionNotifier {

    final SyncSettings syncSettings;
    final int[] keys;
    final int[] values;
    final String text;
    final int type;

    public SyncSettingsNotifier(SyncSettings syncSettings, CachedModule m, String methodName, int type, int[] keys, int[] values, String text) {
        // The base notifier gets the module with a null second argument, as the other notifiers in
        // this package do.
        super(m, null);
        this.syncSettings = syncSettings;
        this.type = type;
        this.keys = keys;
        this.values = values;
        this.text = text;
    }

    @Override
    protected final void onResult(Object obj, Collection list) {
        for (Object item : list) {
        }
    }
}
