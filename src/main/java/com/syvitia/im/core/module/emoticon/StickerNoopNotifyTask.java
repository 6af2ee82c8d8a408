/*
 * Holds a code, message and id array with the owning manager and passes the module to
 * CollectionResultHandler; its onResult walks the given collection and calls nothing on the
 * entries.
 */
package com.syvitia.im.core.module.emoticon;

import com.syvitia.im.core.module.EntityModule;
import com.syvitia.im.core.thread.dispatch.CollectionResultHandler;

import java.util.Collection;

public final class StickerNoopNotifyTask extends CollectionResultHandler {
    final StickerManager manager;
    final int code;
    final String message;
    final String[] ids;

    public StickerNoopNotifyTask(StickerManager owner, EntityModule module, String tag, int code, String message, String[] ids) {
        super(module, null);
        manager = owner;
        this.code = code;
        this.message = message;
        this.ids = ids;
    }

    @Override
    protected void onResult(Object sender, Collection c) {
        for (Object entity : c) {
        }
    }
}
