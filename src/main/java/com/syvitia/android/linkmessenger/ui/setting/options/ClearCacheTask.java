/*
 * Background task that deletes the app's stored media from external storage and then tells the
 * general settings screen it is done. doInBackground builds four folder paths under the SD card
 * root and hands them to FileUtils. onPostExecute then reports completion through the presenter's
 * callback.
 */
package com.syvitia.android.linkmessenger.ui.setting.options;

import android.text.TextUtils;

import com.syvitia.app.common.file.FileUtils;
import com.syvitia.app.common.thread.CustomAsyncTask;
import com.syvitia.logging.DeviceUtils;

public final class ClearCacheTask extends CustomAsyncTask {

    final GeneralSettingPresenter presenter;

    public ClearCacheTask(final GeneralSettingPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected final Object doInBackground(final Object[] objs) {
        String sd = DeviceUtils.getSdCardPath(presenter.getContext());
        // If no SD card path comes back (null or empty), no files are touched, but completion is
        // still reported.
        if (!TextUtils.isEmpty(sd)) {
            StringBuilder path1 = new StringBuilder();
            path1.append(sd).append("/LINK Messenger/image");
            StringBuilder path2 = new StringBuilder();
            path2.append(sd).append("/LINK Messenger/video");
            StringBuilder path3 = new StringBuilder();
            path3.append(sd).append("/LINK Messenger/voice");
            StringBuilder path5 = new StringBuilder();
            path5.append(sd).append("/LINK Messenger/imagesCache");
            // The image folder is only cleared, using CLEAR_FLAG, while the voice, video and image
            // cache folders are deleted outright.
            FileUtils.clearDirectory(path1.toString(), FileUtils.CLEAR_FLAG);
            FileUtils.deleteDirectory(path3.toString());
            FileUtils.deleteDirectory(path2.toString());
            FileUtils.deleteDirectory(path5.toString());
        }
        return null;
    }

    @Override
    protected final void onPostExecute(final Object obj) {
        presenter.callback.onCleared();
    }
}
