/*
 * Relays emoticon-manager events to a sticker-set view and offers static setters for a sticker's
 * state. loadStickers registers a StickerListener that forwards each callback to the
 * UpdateCallback given at construction, and drops events while that callback is null. The two
 * static methods write through the same manager without an instance or prior registration.
 */
package com.syvitia.android.linkmessenger.ui.stickershop.contract.presenter;

import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.android.linkmessenger.ui.stickershop.contract.StickerShopPresenter;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.storage.sticker.StickerListener;

public final class StickerSetPresenter extends BasePresenter implements StickerShopPresenter {

    StickerShopPresenter.UpdateCallback listener;

    public StickerSetPresenter(StickerShopPresenter.UpdateCallback listener) {
        this.listener = listener;
    }

    @Override
    public void loadStickers() {
        registerListener(ImCoreProvider.getInstance().getEmoticonManager(), new StickerListener() {
            @Override
            public void onRefreshFail(int status, String msg) {
                if (listener != null) {
                    listener.onRefreshFail(status, msg);
                }
            }
            @Override
            public void onUrlsReceived(int status, String[] urls) {
                if (listener != null) {
                    // The manager's status is not passed on. This view always receives 0 in
                    // onUrlsReceived, whatever status the manager reported, while the URLs arrive
                    // as given.
                    listener.onUrlsReceived(0, urls);
                }
            }
            @Override
            public void onRequestDone(int status, String msg) {
                if (listener != null) {
                    listener.onRequestDone(status, msg);
                }
            }
            @Override
            public void onUpdateOk() {
                if (listener != null) {
                    listener.onUpdateOk();
                }
            }
            @Override
            public void onUpdateFail(int status, String msg) {
                if (listener != null) {
                    listener.onUpdateFail(status, msg);
                }
            }
            @Override
            public void onStickersPageLoaded(int start, int total, int length) {
                if (listener != null) {
                    listener.onStickersPageLoaded(start, total, length);
                }
            }
            @Override
            public void onPageLoadEnd(int start, int total, int length) {
                if (listener != null) {
                    listener.onPageLoadEnd(start, total, length);
                }
            }
        });
    }

    /**
     * Writes only the id and status through setStickerState. No time value is supplied.
     */
    public static void updateStickerStatus(long id, int status) {
        ImCoreProvider.getInstance().getEmoticonManager().setStickerState(id, status);
    }

    /**
     * Goes through setStickerStatus rather than setStickerState, and passes a caller-chosen time
     * along with the id and status.
     */
    public static void updateStickerStatusAt(long id, int status, long time) {
        ImCoreProvider.getInstance().getEmoticonManager().setStickerStatus(id, status, time);
    }
}
