/*
 * Splits the outcome over two abstract methods. onSticker carries the sticker's id, type, extra,
 * name, path and URL, and onStickerType carries the error.
 */
package com.syvitia.im.core.callback.sticker;

import com.syvitia.im.core.callback.CallbackTarget;

/**
 * A sticker made or shared, or the error that stopped it.
 */
public interface StickerListener extends CallbackTarget {

    void onSticker(String stickerId, int type, String extra, String name, String path, String url);

    void onStickerType(int errorCode, String errorMessage);
}
