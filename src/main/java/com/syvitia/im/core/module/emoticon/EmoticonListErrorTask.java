/*
 * Reports a failed store emoticon list update to the module's listeners: CollectionResultHandler
 * supplies the collection, and each entry that implements IEmoticonCallback receives the
 * response's return code and error message, while other entries are skipped.
 */
package com.syvitia.im.core.module.emoticon;

import com.syvitia.android.im.msg.EmoticonBatchListResponse;
import com.syvitia.im.core.callback.sticker.IEmoticonCallback;
import com.syvitia.im.core.module.EntityModule;
import com.syvitia.im.core.thread.dispatch.CollectionResultHandler;

import java.util.Collection;

public final class EmoticonListErrorTask extends CollectionResultHandler {
    final StickerManager manager;
    final EmoticonBatchListResponse response;

    public EmoticonListErrorTask(StickerManager owner, EntityModule module, String tag, EmoticonBatchListResponse response) {
        super(module, null);
        manager = owner;
        this.response = response;
    }

    @Override
    protected void onResult(Object sender, Collection c) {
        for (Object entity : c) {
            if (entity instanceof IEmoticonCallback) {
                ((IEmoticonCallback) entity).onEmoticonsListUpdateFailed(response.nRetCode, response.getErrMsg());
            }
        }
    }
}
