/*
 * Delivers an EmoticonBatchListResponse as an error, calling onStickerState on each
 * StickerListener target with the response's return code and error message.
 */
package com.syvitia.im.core.module.sticker2;

import com.syvitia.android.im.msg.EmoticonBatchListResponse;
import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.storage.sticker.StickerListener;
import com.syvitia.im.core.thread.task.AsyncCollectionNotifier;

import java.util.Collection;

public final class ErrorNotifier extends AsyncCollectionNotifier {
    final EmoticonManager manager;
    final EmoticonBatchListResponse response;

    public ErrorNotifier(final EmoticonManager manager, final CachedModule module, final String method,
            final EmoticonBatchListResponse response) {
        super(module, null);
        this.manager = manager;
        this.response = response;
    }

    @Override
    protected final void onResult(final Object caller, final Collection targets) {
        // The response is read only when onResult runs, so it must be non-null by then; other
        // target types are skipped.
        for (final Object callback : targets) {
            if (callback instanceof StickerListener)
                ((StickerListener) callback).onStickerState(response.nRetCode, response.getErrMsg());
        }
    }
}
