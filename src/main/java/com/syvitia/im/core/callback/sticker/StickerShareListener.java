/*
 * Maps the sticker outcome onto share-link methods, so an implementer handles only these two.
 */
package com.syvitia.im.core.callback.sticker;

/**
 * The share link of a made sticker, or the error that stopped it.
 */
public interface StickerShareListener extends StickerListener {

    void onShareUrlSuccess(String id, int type, String path, String url, String fileName, String rid);

    void onShareUrlFailed(int errorCode, String errorMsg);

    /**
     * Reorders the values: name becomes fileName and extra becomes rid, while stickerId, type,
     * path and url pass through unchanged.
     */
    @Override
    default void onSticker(String stickerId, int type, String extra, String name, String path, String url) {
        onShareUrlSuccess(stickerId, type, path, url, name, extra);
    }

    @Override
    default void onStickerType(int errorCode, String errorMessage) {
        onShareUrlFailed(errorCode, errorMessage);
    }
}
