/*
 * Tells the module's listeners that stickers changed: each collection entry that implements
 * IEmoticonCallback gets onStickersChanged with 0 as the first argument and the stored id array as
 * the second.
 */
package com.syvitia.im.core.module.emoticon;

import com.syvitia.im.core.callback.sticker.IEmoticonCallback;
import com.syvitia.im.core.module.EntityModule;
import com.syvitia.im.core.thread.dispatch.CollectionResultHandler;

import java.util.Collection;

public final class StickerListNotifyTask extends CollectionResultHandler {
    final StickerManager manager;
    final String[] ids;

    public StickerListNotifyTask(StickerManager owner, EntityModule module, String tag, String[] ids) {
        super(module, null);
        manager = owner;
        this.ids = ids;
    }

    @Override
    protected void onResult(Object sender, Collection c) {
        for (Object entity : c) {
            if (entity instanceof IEmoticonCallback) {
                ((IEmoticonCallback) entity).onStickersChanged(0, ids);
            }
        }
    }
}
