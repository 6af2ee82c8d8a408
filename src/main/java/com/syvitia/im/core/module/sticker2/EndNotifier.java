/*
 * Tells listeners that a sticker operation ended, calling onStickerEnd on each target in the
 * collection that is a StickerListener.
 */
package com.syvitia.im.core.module.sticker2;

import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.storage.sticker.StickerListener;
import com.syvitia.im.core.thread.task.AsyncCollectionNotifier;

import java.util.Collection;

public final class EndNotifier extends AsyncCollectionNotifier {
    final EmoticonManager manager;

    public EndNotifier(final EmoticonManager manager, final CachedModule module, final String method) {
        super(module, null);
        this.manager = manager;
    }

    @Override
    protected final void onResult(final Object caller, final Collection targets) {
        // Targets of other types are passed over, so a mixed collection needs no filtering.
        for (final Object callback : targets) {
            if (callback instanceof StickerListener)
                ((StickerListener) callback).onStickerEnd();
        }
    }
}
