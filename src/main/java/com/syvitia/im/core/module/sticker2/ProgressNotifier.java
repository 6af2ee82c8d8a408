/*
 * Reports paging progress by calling onStickerUpdate on each StickerListener target with the skip
 * offset, total count and batch size.
 */
package com.syvitia.im.core.module.sticker2;

import com.syvitia.android.im.msg.EmoticonBatchListResponse;
import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.storage.sticker.StickerListener;
import com.syvitia.im.core.thread.task.AsyncCollectionNotifier;

import java.util.Collection;

public final class ProgressNotifier extends AsyncCollectionNotifier {
    final EmoticonManager manager;
    final EmoticonBatchListResponse response;

    public ProgressNotifier(final EmoticonManager manager, final CachedModule module, final String method,
            final EmoticonBatchListResponse response) {
        super(module, null);
        this.manager = manager;
        this.response = response;
    }

    @Override
    protected final void onResult(final Object caller, final Collection targets) {
        // Example: iSkip 20, iTotalCount 55 and a 20-entry batch list give (20, 55, 20); the list
        // must be non-null when this runs.
        for (final Object callback : targets) {
            if (callback instanceof StickerListener)
                ((StickerListener) callback).onStickerUpdate(response.iSkip, response.iTotalCount, response.emoticonBatchList.size());
        }
    }
}
