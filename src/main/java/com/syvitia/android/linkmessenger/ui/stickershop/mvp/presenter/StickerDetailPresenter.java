/*
 * Serves the sticker detail screen. loadData binds a StickerCallback to the sticker manager that
 * forwards each event to the view when one is set, reporting onStickerIdsLoaded with action 0. Two
 * static helpers read a sticker by id and write its state straight through the manager, without an
 * instance or a prior loadData.
 */
package com.syvitia.android.linkmessenger.ui.stickershop.mvp.presenter;

import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.android.linkmessenger.ui.stickershop.mvp.StickerListView;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.callback.sticker.StickerCallback;
import com.syvitia.im.core.module.emoticon.StickerManager;
import com.syvitia.im.core.module.sticker.StickerInfoCopy;

public final class StickerDetailPresenter extends BasePresenter implements StickerListView{

    /**
     * May be null; each forwarding method checks it first.
     */
    StickerListCallback view;

    public StickerDetailPresenter(StickerListCallback view) {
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
                // Whatever action arrives, the view always receives 0 here.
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
     * Delegates to getStickerInfo; what an unknown id yields is up to the manager, so callers
     * should expect that case.
     */
    public static  StickerInfoCopy getStickerById(long stickerId){
        StickerManager  mManger= CoreManager2.getInstance().getStickerManager();
        return mManger.getStickerInfo(stickerId);
    }

    /**
     * Passes the state to setStickerState as is; no range check and no existence check happen
     * here.
     */
    public static void updateStickerState(long stickerId,int state){
        StickerManager  mManger= CoreManager2.getInstance().getStickerManager();
        mManger.setStickerState(stickerId,state);
    }
}
