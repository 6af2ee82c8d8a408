package com.syvitia.im.core.module.emoticon;

import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.callback.sticker.StickerListener;

import java.util.concurrent.Callable;

/**
 * Sends one sticker result to every registered StickerListener and skips targets of other types.
 * An errorCode of 0 calls onSticker. Any other code calls onStickerType with the error message.
 */
public final class StickerModule$1 implements Callable<Object> {
    final StickerModule module;
    final int errorCode;
    final String stickerId;
    final String stickerName;
    final String stickerPath;
    final String stickerUrl;
    final String errorMessage;

    public StickerModule$1(StickerModule module, int errorCode, String stickerId, String stickerName, String stickerPath, String stickerUrl, String errorMessage) {
        this.module = module;
        this.errorCode = errorCode;
        this.stickerId = stickerId;
        this.stickerName = stickerName;
        this.stickerPath = stickerPath;
        this.stickerUrl = stickerUrl;
        this.errorMessage = errorMessage;
    }

    @Override
    public final Object call() throws Exception {
        for (CallbackTarget l : this.module.getEntities()) {
            if (l instanceof StickerListener) {
                if (this.errorCode == 0) {
                    ((StickerListener) l).onSticker(this.stickerId, 0, "", this.stickerName, this.stickerPath, this.stickerUrl);
                } else {
                    ((StickerListener) l).onStickerType(this.errorCode, this.errorMessage);
                }
            }
        }
        return null;
    }
}
