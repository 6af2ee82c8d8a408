/*
 * Tells the module's listeners to refresh their sticker display: each collection entry that
 * implements IEmoticonCallback gets onStickerRefresh, and other entries are skipped.
 */
package com.syvitia.im.core.module.emoticon;

import com.syvitia.im.core.callback.sticker.IEmoticonCallback;
import com.syvitia.im.core.module.EntityModule;
import com.syvitia.im.core.thread.dispatch.CollectionResultHandler;

import java.util.Collection;

public final class StickerRefreshNotifyTask extends CollectionResultHandler {
    final StickerManager manager;

    public StickerRefreshNotifyTask(StickerManager owner, EntityModule module, String tag) {
        super(module, null);
        manager = owner;
    }

    @Override
    protected void onResult(Object sender, Collection c) {
        for (Object entity : c) {
            if (entity instanceof IEmoticonCallback) {
                ((IEmoticonCallback) entity).onStickerRefresh();
            }
        }
    }
}
