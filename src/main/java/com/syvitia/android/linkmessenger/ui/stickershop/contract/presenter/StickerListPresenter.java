/*
 * Connects the shared emoticon manager to a sticker-list view. loadStickers registers an anonymous
 * StickerListener that forwards each callback to the UpdateCallback given at construction,
 * including the status values the manager reports. The static helpers call the manager directly.
 * One requests a page through getMyEmoticonsList, one copies stored sticker rows from a query on
 * IsMine, Sort and ImportTime, and one looks a sticker up by name. The helpers need no instance,
 * so they do not depend on loadStickers having run.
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

public final class StickerListPresenter extends BasePresenter implements StickerShopPresenter {

    /**
     * The target for forwarded events. Each forward first checks it for null, so while it is null
     * the events are dropped without error.
     */
    StickerShopPresenter.UpdateCallback listener;

    public StickerListPresenter(StickerShopPresenter.UpdateCallback listener) {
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
                    // The status is passed on as the manager reported it.
                    listener.onUrlsReceived(status, urls);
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
     * Passes start and a fixed page size of 20 to the static EmoticonManager.getMyEmoticonsList
     * and returns its int result unchanged.
     */
    public static int getPageCount(int start, int length) {
        ImCoreProvider.getInstance().getEmoticonManager();
        int ret = EmoticonManager.getMyEmoticonsList(start, 20);
        return ret;
    }

    /**
     * Runs the query on the manager's stickerInfoDao and wraps each returned row in a
     * StickerInfoCopy. The rows keep the order the query returns. If the query returns no rows,
     * the result is an empty list, never null.
     */
    public static List<StickerInfoCopy> loadSavedStickers() {
        g builder = g.a(ImCoreProvider.getInstance().getEmoticonManager().dbManager.getDbHelper().getDaoSession().stickerInfoDao);
        builder.a(StickerInfoDao.Properties.IsMine.au(1));
        builder.a(StickerInfoDao.Properties.Sort);
        builder.b(StickerInfoDao.Properties.ImportTime);
        List<StickerInfo> rows = builder.uz().uw();
        List<StickerInfoCopy> result = new ArrayList<StickerInfoCopy>();
        int i = 0;
        for (i = 0; i < rows.size(); i++) {
            // Callers receive StickerInfoCopy objects rather than the StickerInfo rows themselves.
            StickerInfoCopy s = new StickerInfoCopy(rows.get(i));
            result.add(s);
        }
        return result;
    }

    /**
     * Uses the url argument as the name key for getStickerByName and returns the manager's result
     * directly.
     */
    public static StickerInfoCopy findStickerByUrl(String url) {
        return ImCoreProvider.getInstance().getEmoticonManager().getStickerByName(url);
    }
}
