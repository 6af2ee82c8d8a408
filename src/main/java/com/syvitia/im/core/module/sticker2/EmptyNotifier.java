/*
 * Stores a manager, result code, message and name array for an AsyncCollectionNotifier run.
 */
package com.syvitia.im.core.module.sticker2;

import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.thread.task.AsyncCollectionNotifier;

import java.util.Collection;

public final class EmptyNotifier extends AsyncCollectionNotifier {
    final EmoticonManager manager;
    final int code;
    final String message;
    final String[] names;

    public EmptyNotifier(final EmoticonManager manager, final CachedModule module, final String method,
            final int code, final String message, final String[] names) {
        // Like every sticker notifier here, it hands super the module and null.
        super(module, null);
        this.manager = manager;
        this.code = code;
        this.message = message;
        this.names = names;
    }

    @Override
    protected final void onResult(final Object caller, final Collection targets) {
        // no callback is notified
        for (final Object callback : targets) {
        }
    }
}
