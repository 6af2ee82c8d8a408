/*
 * Off the main thread, fetches the emoticon manager's sticker list for argument 3 and sends
 * DownloadService one start intent for each sticker whose state is 3.
 */
package com.syvitia.android.linkmessenger.ui.stickershop;

import android.content.Intent;

import com.syvitia.android.linkmessenger.service.download.DownloadService;
import com.syvitia.app.common.thread.CustomAsyncTask;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.StickerInfo;

final class StickerDownloadTask extends CustomAsyncTask {
    final StickerShopActivity activity;

    StickerDownloadTask(StickerShopActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        activity.getPresenter();
        for (StickerInfo info : ImCoreProvider.getInstance().getEmoticonManager().getStickerList(3)) {
            // Stickers in any other state are skipped, and an empty list starts no service.
            if (info.getState() == 3) {
                Intent intent = new Intent(activity, DownloadService.class);
                intent.setAction("com.syvitia.android.linkmessenger.service.download.sticker");
                intent.putExtra("type", 6);
                intent.putExtra("url", info.getUrl());
                intent.putExtra("file_name", info.getName());
                intent.putExtra("id", info.getStickId());
                // Each matching sticker gets its own intent carrying its URL, name and id.
                activity.startService(intent);
            }
        }
        // The task yields no result value.
        return null;
    }
}
