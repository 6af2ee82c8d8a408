/*
 * Passes sticker manager events on to the sticker collection view and offers static reads of a
 * sticker count and of the visible sticker list. loadData binds a StickerCallback in which every
 * method forwards to the view when one is set. The only change on the way is that
 * onStickerIdsLoaded always reports action 0. The static helpers need neither an instance nor a
 * prior loadData.
 */
package com.syvitia.android.linkmessenger.ui.stickershop.mvp.presenter;

import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.android.linkmessenger.ui.stickershop.mvp.StickerListView;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.callback.sticker.StickerCallback;
import com.syvitia.im.core.module.emoticon.StickerManager;
import com.syvitia.im.core.module.sticker.StickerInfoCopy;

import java.util.List;

public final class StickerCollectionPresenter extends BasePresenter implements StickerListView{

    /**
     * May be null; every relay below checks it before calling.
     */
    StickerListCallback  view;

    public StickerCollectionPresenter(StickerListCallback view) {
        this.view = view;
    }

    @Override
    public final void loadData() {
        StickerManager stickerManager = CoreManager2.getInstance().getStickerManager();
        bindModule(stickerManager, new StickerCallback() {
            @Override
            public final void onSendFailed(int option, String msg) {
                if (view != null)
                view.onSendFailed(option, msg);
            }

            @Override
            public final void onProgress(int action, final int currentState, final int code) {
                if (view != null)
                view.onProgress(action, currentState, code);
            }

            @Override
            public final void onStateChanged(int option, int optionStep, int code) {
                if (view != null)
                view.onStateChanged(option, optionStep, code);
            }

            @Override
            public final void onStickerIdsLoaded(int action, String[] stickerIds) {
                // The incoming action is replaced by 0, so the view cannot tell which action
                // loaded these ids.
                if (view != null)
                view.onStickerIdsLoaded(0, stickerIds);
            }

            @Override
            public final void onComplete() {
                if (view != null)
                    view.onComplete();
            }

            @Override
            public final void onLoadFailed(int code, String msg) {
                if (view != null)
                    view.onLoadFailed(code,msg);
            }

            @Override
            public final void onRequestFailed(int code, String msg) {
                if (view != null)
                    view.onRequestFailed(code,msg);
            }
        });
    }
    /**
     * The space argument is not used: the manager is always asked with 20 and 0L, and its int
     * result is returned as the count.
     */
    public static int getStickerCount(int option,int space){
        return CoreManager2.getInstance().getStickerManager().getEmoticonsList(option,20,0L);
    }
    /**
     * Returns the manager's visible stickers unchanged; nothing is sorted here.
     */
    public static List<StickerInfoCopy> getSortedStickers(){
       return CoreManager2.getInstance().getStickerManager().getVisibleStickers();
    }
}
