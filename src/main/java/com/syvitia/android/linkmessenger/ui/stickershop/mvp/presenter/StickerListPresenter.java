/*
 * Passes sticker manager events on to the sticker list view and gathers sticker lists for it.
 * loadData binds a StickerCallback that forwards each event when a view is set, reporting
 * onStickerIdsLoaded with action 0. The static helpers read the user's sticker count, the chat
 * panel's sets, a sticker by name and the full sorted list. getAllStickers and filterStickers
 * return whatever refreshStickerStates gives back for their list.
 */
package com.syvitia.android.linkmessenger.ui.stickershop.mvp.presenter;

import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.android.linkmessenger.ui.stickershop.mvp.StickerListView;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.callback.sticker.StickerCallback;
import com.syvitia.im.core.module.emoticon.StickerManager;
import com.syvitia.im.core.module.sticker.StickerInfoCopy;

import java.util.List;

public final class StickerListPresenter extends BasePresenter implements StickerListView{

    /**
     * May be null; each forwarding method checks it first.
     */
    StickerListCallback view;

    public StickerListPresenter(StickerListCallback view) {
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
                // The view always receives action 0, not the action the manager reported.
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
     * The source argument is not used; getMyEmoticonsList is called with a fixed 20. The
     * collection presenter instead calls getEmoticonsList with 20 and 0L.
     */
    public static int getStickerCount(int option, int source){
        return CoreManager2.getInstance().getStickerManager().getMyEmoticonsList(option,20);
    }
    /** The downloaded sets (state 5), in the user's order, as the chat's sticker panel lists them. */
    public static List<StickerInfoCopy> getRecentStickers(){
        return CoreManager2.getInstance().getEmoticonManager().getStickerList(5);
    }
    /**
     * The group code is looked up as a sticker name through getStickerInfoByName.
     */
    public static StickerInfoCopy getStickerByCode(String groupCode){
        StickerManager mManger= CoreManager2.getInstance().getStickerManager();
        return mManger.getStickerInfoByName(groupCode);
    }

    /**
     * The sorted list is passed through refreshStickerStates, and that method's return value, not
     * items, is what the caller receives.
     */
    public static List<StickerInfoCopy> getAllStickers(){
        StickerManager  mManger= CoreManager2.getInstance().getStickerManager();
        List<StickerInfoCopy> items = mManger.getSortedStickers();
        return CoreManager2.getInstance().getStickerManager().refreshStickerStates(items);
    }
    /**
     * Any change to the list happens inside refreshStickerStates; this method only returns its
     * result.
     */
    public static List<StickerInfoCopy> filterStickers(List<StickerInfoCopy> list){
        return CoreManager2.getInstance().getStickerManager().refreshStickerStates(list);
    }
}
