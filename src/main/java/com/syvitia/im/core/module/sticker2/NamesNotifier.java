/*
 * Sends a fixed code 0 and the stored name array to each StickerListener target through
 * onStickerList.
 */
package com.syvitia.im.core.module.sticker2;

import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.storage.sticker.StickerListener;
import com.syvitia.im.core.thread.task.AsyncCollectionNotifier;

import java.util.Collection;

public final class NamesNotifier extends AsyncCollectionNotifier {
    final EmoticonManager manager;
    final String[] names;

    public NamesNotifier(final EmoticonManager manager, final CachedModule module, final String method,
            final String[] names) {
        super(module, null);
        this.manager = manager;
        this.names = names;
    }

    @Override
    protected final void onResult(final Object caller, final Collection targets) {
        // The array is passed to every listener exactly as stored, so a listener that changes it
        // changes what later listeners see.
        for (final Object callback : targets) {
            if (callback instanceof StickerListener)
                ((StickerListener) callback).onStickerList(0, names);
        }
    }
}
