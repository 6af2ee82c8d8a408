/*
 * Relays emoticon-manager events to a view of visible stickers and reads sticker data from the
 * same manager. loadStickers registers a StickerListener that forwards each callback to the
 * UpdateCallback from the constructor, except that onUrlsReceived always reports status 0.
 * getNextPage asks the manager for PAGE_SIZE entries starting at start. loadVisibleStickers copies
 * the stored sticker rows into StickerInfoCopy objects and keeps those whose hide flag reads 0.
 */
package com.syvitia.android.linkmessenger.ui.stickershop.contract.presenter;

import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.android.linkmessenger.ui.stickershop.contract.StickerShopPresenter;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.StickerInfoDao;
import com.syvitia.im.core.dao.model.StickerInfo;
import com.syvitia.im.core.module.sticker2.EmoticonManager;
import com.syvitia.im.core.module.sticker.StickerInfoCopy;
import com.syvitia.im.core.storage.sticker.StickerListener;

import de.greenrobot.dao.b.g;

import java.util.ArrayList;
import java.util.List;

public final class VisibleStickerPresenter extends BasePresenter implements StickerShopPresenter {

    StickerShopPresenter.UpdateCallback listener;

    public VisibleStickerPresenter(StickerShopPresenter.UpdateCallback listener) {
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
                    // Status is replaced by 0, so this view cannot tell the manager's reported
                    // status from success here.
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
     * Passes start, PAGE_SIZE and 0L to the static EmoticonManager.getEmoticonsList and returns
     * its int result unchanged.
     */
    public static int getNextPage(int start, int length) {
        ImCoreProvider.getInstance().getEmoticonManager();
        int ret = EmoticonManager.getEmoticonsList(start, PAGE_SIZE, 0L);
        return ret;
    }

    /**
     * The entry count requested per getNextPage call. StickerListPresenter.getPageCount writes the
     * same 20 as a literal, so changing this constant leaves that call unchanged.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * The query applies no IsMine condition. Visibility is decided in Java after loading, so every
     * row the query returns is read and copied before filtering.
     */
    public static List<StickerInfoCopy> loadVisibleStickers() {
        g builder = g.a(ImCoreProvider.getInstance().getEmoticonManager().dbManager.getDbHelper().getDaoSession().stickerInfoDao);
        builder.b(StickerInfoDao.Properties.StickId);
        List<StickerInfo> rows = builder.uz().uw();
        List<StickerInfoCopy> result = new ArrayList<StickerInfoCopy>();
        int i = 0;
        for (i = 0; i < rows.size(); i++) {
            StickerInfoCopy s = new StickerInfoCopy(rows.get(i));
            // Only a getIsHide() value of exactly 0 counts as visible; any other value, such as 1,
            // drops the sticker. Kept stickers stay in query order, and if none pass the result is
            // an empty list.
            if (s.getIsHide() == 0) {
                result.add(s);
            }
        }
        return result;
    }
}
