/*
 * Redirects each inherited list event to one of its own abstract methods, so a shop screen
 * implements only those. No inherited event leads to onSendFailed.
 */
package com.syvitia.im.core.callback.sticker;

/**
 * Sticker shop events for the shop screens; the list events of StickerManager are handed over
 * to them.
 */
public interface StickerCallback extends IEmoticonCallback {

    void onSendFailed(int option, String msg);

    void onProgress(int action, int currentState, int code);

    void onStateChanged(int option, int optionStep, int code);

    void onStickerIdsLoaded(int action, String[] stickerIds);

    void onComplete();

    void onLoadFailed(int code, String msg);

    void onRequestFailed(int code, String msg);

    @Override
    default void onStickersChanged(int action, String[] stickerIds) {
        onStickerIdsLoaded(action, stickerIds);
    }

    /**
     * The three numbers move over by position: skip becomes action, total becomes currentState and
     * count becomes code.
     */
    @Override
    default void onEmoticonsListLoaded(int skip, int total, int count) {
        onProgress(skip, total, count);
    }

    /**
     * Same positional move as the loaded event, this time into onStateChanged.
     */
    @Override
    default void onEmoticonsListUpdated(int skip, int total, int count) {
        onStateChanged(skip, total, count);
    }

    @Override
    default void onEmoticonsListFailed(int code, String msg) {
        onLoadFailed(code, msg);
    }

    /**
     * Load failures and update failures both end in onLoadFailed, so that method cannot tell the
     * two apart.
     */
    @Override
    default void onEmoticonsListUpdateFailed(int code, String msg) {
        onLoadFailed(code, msg);
    }

    @Override
    default void onStickerError(int code, String msg) {
        onRequestFailed(code, msg);
    }

    /**
     * A refresh reaches the implementer as onComplete.
     */
    @Override
    default void onStickerRefresh() {
        onComplete();
    }
}
