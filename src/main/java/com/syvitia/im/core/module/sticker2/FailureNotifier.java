/*
 * Delivers an EmoticonBatchListResponse through onStickerInfo, not onStickerState as ErrorNotifier
 * does, passing the response's return code and error message.
 */
package com.syvitia.im.core.module.sticker2;

import com.syvitia.android.im.msg.EmoticonBatchListResponse;
import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.storage.sticker.StickerListener;
import com.syvitia.im.core.thread.task.AsyncCollectionNotifier;

import java.util.Collection;

public final class FailureNotifier extends AsyncCollectionNotifier {
    final EmoticonManager manager;
    final EmoticonBatchListResponse response;

    public FailureNotifier(final EmoticonManager manager, final CachedModule module, final String method,
            final EmoticonBatchListResponse response) {
        super(module, null);
        this.manager = manager;
        this.response = response;
    }

    @Override
    protected final void onResult(final Object caller, final Collection targets) {
        // The response is read when onResult runs, not at construction; targets that are not
        // StickerListener get nothing.
        for (final Object callback : targets) {
            if (callback instanceof StickerListener)
                ((StickerListener) callback).onStickerInfo(response.nRetCode, response.getErrMsg());
        }
    }
}
