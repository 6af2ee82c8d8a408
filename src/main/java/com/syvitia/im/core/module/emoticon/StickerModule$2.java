package com.syvitia.im.core.module.emoticon;

import com.syvitia.im.core.thread.AsyncResultCallable;

/**
 * Runs the template install in computeResult. Nothing is done with the result, which is always
 * null.
 */
public final class StickerModule$2 extends AsyncResultCallable {
    final StickerModule module;

    public StickerModule$2(StickerModule module) {
        this.module = module;
    }

    @Override
    protected final Object computeResult(Object param) {
        StickerModule.installFaceTemplates(this.module);
        return null;
    }

    @Override
    protected final void onResult(Object result) {
    }
}
