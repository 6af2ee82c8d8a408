/*
 * Passes a result code and message, both fixed at construction, to each StickerListener target
 * through onStickerResult.
 */
package com.syvitia.im.core.module.sticker2;

import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.storage.sticker.StickerListener;
import com.syvitia.im.core.thread.task.AsyncCollectionNotifier;

import java.util.Collection;

public final class ResultNotifier extends AsyncCollectionNotifier {
    final EmoticonManager manager;
    final int code;
    final String message;

    public ResultNotifier(final EmoticonManager manager, final CachedModule module, final String method,
            final int code, final String message) {
        super(module, null);
        this.manager = manager;
        this.code = code;
        this.message = message;
    }

    @Override
    protected final void onResult(final Object caller, final Collection targets) {
        // Every matching listener gets the same code and message; targets of other types are
        // skipped.
        for (final Object callback : targets) {
            if (callback instanceof StickerListener)
                ((StickerListener) callback).onStickerResult(code, message);
        }
    }
}
