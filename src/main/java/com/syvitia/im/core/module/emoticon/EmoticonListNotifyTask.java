/*
 * Reports a successful store emoticon list update to the module's listeners: each entry in the
 * collection that implements IEmoticonCallback receives the page's skip offset, the server's total
 * count and the number of batches in this page, and other entries are skipped.
 */
package com.syvitia.im.core.module.emoticon;

import com.syvitia.android.im.msg.EmoticonBatchListResponse;
import com.syvitia.im.core.callback.sticker.IEmoticonCallback;
import com.syvitia.im.core.module.EntityModule;
import com.syvitia.im.core.thread.dispatch.CollectionResultHandler;

import java.util.Collection;

public final class EmoticonListNotifyTask extends CollectionResultHandler {
    final StickerManager manager;
    final EmoticonBatchListResponse response;

    public EmoticonListNotifyTask(StickerManager owner, EntityModule module, String tag, EmoticonBatchListResponse response) {
        super(module, null);
        manager = owner;
        this.response = response;
    }

    @Override
    protected void onResult(Object sender, Collection c) {
        for (Object entity : c) {
            if (entity instanceof IEmoticonCallback) {
                ((IEmoticonCallback) entity).onEmoticonsListUpdated(response.iSkip, response.iTotalCount, response.emoticonBatchList.size());
            }
        }
    }
}
