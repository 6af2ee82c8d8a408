/*
 * Tells the module's listeners about a sticker error: each collection entry that implements
 * IEmoticonCallback receives the stored code and message, and other entries are skipped.
 */
package com.syvitia.im.core.module.emoticon;

import com.syvitia.im.core.callback.sticker.IEmoticonCallback;
import com.syvitia.im.core.module.EntityModule;
import com.syvitia.im.core.thread.dispatch.CollectionResultHandler;

import java.util.Collection;

public final class StickerErrorNotifyTask extends CollectionResultHandler {
    final StickerManager manager;
    final int code;
    final String message;

    public StickerErrorNotifyTask(StickerManager owner, EntityModule module, String tag, int code, String message) {
        super(module, null);
        manager = owner;
        this.code = code;
        this.message = message;
    }

    @Override
    protected void onResult(Object sender, Collection c) {
        for (Object entity : c) {
            if (entity instanceof IEmoticonCallback) {
                ((IEmoticonCallback) entity).onStickerError(code, message);
            }
        }
    }
}
