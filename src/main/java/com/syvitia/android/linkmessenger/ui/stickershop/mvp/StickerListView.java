/*
 * Declares the contract that the sticker list, detail and collection presenters share. Its nested
 * callback interface is how each of them passes sticker manager events on to its view.
 */
package com.syvitia.android.linkmessenger.ui.stickershop.mvp;

import com.syvitia.android.linkmessenger.ui.base.Presenter;

public interface StickerListView extends Presenter {

    interface StickerListCallback {
        void onProgress(int action, int currentState, int code);

        void onStateChanged(int option, int optionStep, int code);

        void onStickerIdsLoaded(int action, String[] stickerIds);

        void onSendFailed(int option, String msg);

        void onComplete();

        void onLoadFailed(int code, String msg);

        void onRequestFailed(int code, String msg);
    }
}
