/*
 * Runs sticker downloads and selection through the core sticker manager and reports the outcome to
 * a DecalDownloadCallback. loadData binds a DecalTaskCallback to the manager, and that callback
 * forwards every task result. downloadSticker, downloadStickers and selectSticker only send task
 * reports (2 for downloads, 1 for selection) after an online and login check, and return that
 * check's result. selectSticker stores the chosen sticker in currentSticker so that a later
 * successful taskId 1 result can open the app store and persist a flag on it. downloadDecal
 * instead asks for one sticker's progress through a one-off callback.
 */
package com.syvitia.android.linkmessenger.ui.stickershop.mvp.presenter;

import com.syvitia.android.linkmessenger.global.ErrorHandler;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.android.linkmessenger.utils.IntentUtils;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.api.model.response.CheckDecalsTaskProgressResp;
import com.syvitia.im.core.callback.MobileInviteCallback;
import com.syvitia.im.core.callback.sticker.DecalTaskCallback;
import com.syvitia.im.core.dao.model.StickerInfo;
import com.syvitia.im.core.module.emoticon.StickerManager;
import com.syvitia.im.core.module.sticker.StickerInfoCopy;

public final class DecalDownloadPresenter extends BasePresenter {

    /**
     * May be null; every path that reports results checks it first, so a null callback silently
     * drops them.
     */
    DecalDownloadCallback callback;

    /**
     * Written by selectSticker and read when a taskId 1 result arrives; null means no sticker is
     * updated.
     */
    StickerInfoCopy currentSticker;

    public DecalDownloadPresenter(DecalDownloadCallback callback) {
        this.callback = callback;
    }
    @Override
    public final void loadData() {
        StickerManager stickerManager = CoreManager2.getInstance().getStickerManager();
        bindModule(stickerManager, new DecalTaskCallback() {
            @Override
            public void onDecalTaskResult(int error, String errmsg, long taskId, String[] list) {
                if (callback != null){
                    if (error == 0) {
                        // A successful taskId 1 result opens the app store and, if a sticker was
                        // stored by selectSticker, sets its status flag 2 and saves its state and
                        // status by stick id. Other successful task ids are only forwarded.
                        if (taskId == 1) {
                            IntentUtils.openAppStore(CoreManager2.getInstance().getContext());
                            if (currentSticker != null){
                                currentSticker.setStatusFlag(2L, true);
                                StickerInfo stickerInfo = currentSticker;
                                CoreManager2.getInstance().getStickerManager().updateStickerStateAndStatus(stickerInfo.getStickId(), stickerInfo.getState(), stickerInfo.getStatus());
                            }
                        }
                        // Reached for every successful result, including taskId 1 after the store
                        // has been opened and the sticker saved.
                        callback.onDecalsDone(taskId, list);
                    }else{
                        // Any nonzero error skips the taskId handling and hands the code and
                        // message to the callback as they are.
                        callback.onDecalError(error, errmsg);
                    }
                }
            }
        });
    }


    /**
     * Returns false without sending anything when the online and login check fails. Otherwise it
     * asks for the sticker's progress and returns true before any answer arrives, so true does not
     * mean the download went well.
     */
    public boolean downloadDecal(BaseActivity context, final StickerInfoCopy sticker, final int requestType, final String spath) {
        boolean ret = isOnlineAndLoggedIn(true);
        if (ret) {
            StickerManager stickerManager = CoreManager2.getInstance().getStickerManager();
            stickerManager.checkDecalsTaskProgress(sticker.getStickId(), new MobileInviteCallback(getObserverRegistry()) {
                @Override
                public final void onResult(int error, Object response) {
                    CheckDecalsTaskProgressResp obj = (CheckDecalsTaskProgressResp)response;
                    if (error == 0) {
                        // A response for another sticker id, or a call with a null spath, is
                        // dropped silently. A failed request goes to ErrorHandler, not to the
                        // callback.
                        if (obj.EmojiID == sticker.getStickId()) {
                            if (spath != null) {
                                if (callback != null)
                                    callback.onDecalProgress(requestType, spath, obj.ProgressDec, sticker.getStickId());
                            }
                        }
                    } else {
                        ErrorHandler.handleError(error);
                    }
                }
            });
        }
        return ret;
    }

    /**
     * Sends task report 2 with a one-element id array, the same report downloadStickers sends for
     * a whole array.
     */
    public boolean downloadSticker(String id) {
        boolean ret = isOnlineAndLoggedIn(true);
        if (ret) {
            StickerManager stickerManager = CoreManager2.getInstance().getStickerManager();
            stickerManager.reportDecalsTaskProgress(2, new String[]{id});
		}
        return ret;
    }
    public boolean downloadStickers(String[] list) {
        boolean ret = isOnlineAndLoggedIn(true);
        if (ret) {
            StickerManager stickerManager = CoreManager2.getInstance().getStickerManager();
            stickerManager.reportDecalsTaskProgress(2,list);

        }
        return ret;
    }
    /**
     * Sends task report 1 with an empty id array. If the check fails, currentSticker is cleared so
     * that a later taskId 1 result updates no sticker.
     */
    public boolean selectSticker(final StickerInfoCopy sticker) {
        boolean ret = isOnlineAndLoggedIn(true);
        if (ret) {
            CoreManager2.getInstance().getStickerManager().reportDecalsTaskProgress(1, new String[]{});
            currentSticker = sticker;
        }else{
            currentSticker = null;
        }

        return ret;
    }
    public interface DecalDownloadCallback{
        /**
         * downloadDecal fills these four parameters with requestType, spath, the response's
         * ProgressDec and the sticker id, in that order.
         */
        void onDecalProgress(int taskId, String code, String des, long id);

        void onDecalsDone(long taskId,String[] code);

        void onDecalError(int error,String des);
    }
}
