/*
 * Groups sticker list events into changes of sticker ids, load and update results with skip, total
 * and count figures, their failures, general errors and a refresh signal. The empty defaults let
 * subtypes such as StickerCallback redirect them.
 */
package com.syvitia.im.core.callback.sticker;

import com.syvitia.im.core.callback.CallbackTarget;

/**
 * Sticker list events sent by StickerManager. Every method does nothing unless overridden.
 */
public interface IEmoticonCallback extends CallbackTarget {

    default void onStickersChanged(int action, String[] stickerIds) {
    }

    default void onEmoticonsListLoaded(int skip, int total, int count) {
    }

    default void onEmoticonsListFailed(int code, String msg) {
    }

    default void onEmoticonsListUpdated(int skip, int total, int count) {
    }

    default void onEmoticonsListUpdateFailed(int code, String msg) {
    }

    default void onStickerError(int code, String msg) {
    }

    default void onStickerRefresh() {
    }
}
