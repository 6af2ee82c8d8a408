/*
 * Deletes cached media from the app's folder on external storage on a background thread, then
 * tells the owning NoDisturbSettings listener when it is done. The owner supplies both the context
 * used to find the storage path and the listener that receives onCacheCleared.
 */
package com.syvitia.android.linkmessenger.ui.setting.account;

import android.text.TextUtils;

import com.syvitia.app.common.thread.CustomAsyncTask;
import com.syvitia.app.common.storage.StorageUtil;
import com.syvitia.utils.NetworkUtils;

public final class ClearCacheTask extends CustomAsyncTask {
    final NoDisturbSettings owner;

    public ClearCacheTask(NoDisturbSettings noDisturbSettings) {
        super();
        this.owner = noDisturbSettings;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        String sdcardPath = NetworkUtils.getStoragePath(owner.getContext());
        // With no storage path nothing is deleted, yet onPostExecute still reports the cache as
        // cleared.
        if (!TextUtils.isEmpty(sdcardPath)) {
            StringBuffer picPath = new StringBuffer();
            picPath.append(sdcardPath).append("/LINK Messenger/image");
            StringBuffer voicePath = new StringBuffer();
            voicePath.append(sdcardPath).append("/LINK Messenger/video");
            StringBuffer filePath = new StringBuffer();
            filePath.append(sdcardPath).append("/LINK Messenger/voice");
            StringBuffer imageCachePath = new StringBuffer();
            imageCachePath.append(sdcardPath).append("/LINK Messenger/imagesCache");
            // The image folder is emptied except for the names in StorageUtil.reservedDirNames.
            // The other three folders, including imagesCache, are removed whole by recursive
            // deletes.
            StorageUtil.clearDirExcept(picPath.toString(), StorageUtil.reservedDirNames);
            StorageUtil.deleteRecursiveByPath(filePath.toString());
            StorageUtil.deleteRecursiveByPath(voicePath.toString());
            StorageUtil.deleteRecursiveByPath(imageCachePath.toString());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        owner.listener.onCacheCleared();
    }
}
