/*
 * Declares the callbacks through which sticker-shop presenters relay emoticon-manager events to a
 * view.
 */
package com.syvitia.android.linkmessenger.ui.stickershop.contract;

import com.syvitia.android.linkmessenger.ui.base.Presenter;

public interface StickerShopPresenter extends Presenter {

    /**
     * Each method mirrors the StickerListener callback of the same name and arguments, which the
     * presenters forward one-for-one.
     */
    public interface UpdateCallback {
        void onUrlsReceived(int status, String[] urls);
        void onStickersPageLoaded(int start, int total, int length);
        void onPageLoadEnd(int start, int total, int length);
        void onUpdateOk();
        void onRefreshFail(int status, String msg);
        void onRequestDone(int status, String msg);
        void onUpdateFail(int status, String msg);
    }

}
