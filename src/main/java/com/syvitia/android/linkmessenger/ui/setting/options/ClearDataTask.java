/*
 * Background task that wipes all chat tables and the recent-message list, then deletes the cached
 * media files in the same worker. When it finishes it reports true to the presenter's onResult.
 */
package com.syvitia.android.linkmessenger.ui.setting.options;

import com.syvitia.app.common.thread.CustomAsyncTask;
import com.syvitia.im.core.CoreManager2;

public final class ClearDataTask extends CustomAsyncTask {

    final GeneralSettingPresenter presenter;

    public ClearDataTask(final GeneralSettingPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        CoreManager2.getInstance().getChatDBHelper().clearAllChatTables();
        CoreManager2.getInstance().getChatRecentModule().getRecentMsgDao().deleteAll();
        // Calling doInBackground directly runs the file deletion inline, so ClearCacheTask's
        // onPostExecute and its onCleared callback do not fire here.
        new ClearCacheTask(presenter).doInBackground(params);
        return true;
    }

    @Override
    protected final void onPostExecute(final Object result) {
        // doInBackground always returns true, so this cast always succeeds.
        final Boolean succ = (Boolean) result;
        super.onPostExecute(succ);
        if (presenter.callback != null) {
            presenter.callback.onResult(succ);
        }
    }
}
