/*
 * Loads up to 20 moments from the local SNS database: the timeline when loadType is 0, or one
 * user's page when it is 1. It has the presenter prepare their like and comment spans, then passes
 * the list and the unread user name to the presenter's view. doInBackground does the loading,
 * cleanup and span building and stores unreadUserName in a field. onPostExecute reads that field,
 * so it must run after doInBackground. Any other loadType yields a null list.
 */
package com.syvitia.android.linkmessenger.ui.moment.presenter;

import android.content.Context;

import com.syvitia.app.common.storage.StorageUtil;
import com.syvitia.app.common.thread.CustomAsyncTask;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.MomentCommentDraftDao;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.Moment;
import com.syvitia.im.core.dao.model.MomentMedia;
import com.syvitia.im.core.module.sns.MomentModule;
import com.syvitia.im.core.module.sns.SnsDbManager;
import com.syvitia.utils.FileUtils;

import java.util.List;

public final class MomentLoadTask extends CustomAsyncTask {
    /**
     * Set only when a list was loaded; otherwise the view receives null.
     */
    private String unreadUserName;
    final int loadType;
    final String userName;
    final Context context;
    final boolean isRefresh;
    final MomentPresenter presenter;

    public MomentLoadTask(MomentPresenter presenter, int loadType, String userName, Context context, boolean isRefresh) {
        this.presenter = presenter;
        this.loadType = loadType;
        this.userName = userName;
        this.context = context;
        this.isRefresh = isRefresh;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        List<Moment> result = null;
        AccountInfo accountHelpInfo = ImCoreProvider.getInstance().getAccountModule().getAccountInfo();
        List<Moment> moments = null;
        switch (loadType) {
            case 0:
                moments = SnsDbManager.loadTimeline(null, 20);
                break;
            case 1:
                moments = SnsDbManager.loadTimelinePage(userName, null, 20);
                break;
        }
        // Passed to the span builders as the action id: 1 for a user page, 6 for every other
        // loadType.
        int fromType = 6;
        if (loadType == 1) {
            fromType = 1;
        }
        if (moments != null) {
            int size = moments.size();
            String tempPath = StorageUtil.getTempDir();
            for (int i = 0; i < size; i++) {
                Moment moment = moments.get(i);
                // Applies only to moments that MomentModule does not treat as final. Any media
                // file that exists and whose path contains the temp directory is deleted, its path
                // is cleared and the record is saved.
                if (!MomentModule.isFinalMoment(moment)) {
                    if (!(moment.medias == null || moment.medias.size() <= 0)) {
                        for (int j = 0; j < moment.medias.size(); j++) {
                            MomentMedia media = moment.medias.get(j);
                            if (FileUtils.fileExists(media.getFilePath()) && media.getFilePath().indexOf(tempPath) >= 0) {
                                FileUtils.deleteFileOrDir(media.getFilePath());
                                media.setFilePath("");
                                SnsDbManager.updateMedia(media);
                            }
                        }
                    }
                }
                presenter.buildLikesText(context, moment, fromType, accountHelpInfo);
                MomentPresenter.buildCommentText(context, moment, fromType, accountHelpInfo);
            }

            if (loadType == 1) {
                // Someone else's page opened without a refresh shows at most 10 moments. subList
                // returns a view over the loaded list, so 20 loaded moments give items 0 to 9.
                if (!isRefresh && !accountHelpInfo.getUserName().equals(userName)) {
                    // 非刷新非本人主页，限制10条
                    if (moments != null && moments.size() > 10) {
                        moments = moments.subList(0, 10);
                    }
                }

                result = moments;
            } else {
                result = moments;
            }
            unreadUserName = SnsDbManager.getUnreadMomentUserName();
            // Deletes comment drafts whose timestamp is more than 86,400,000 ms (24 hours) before
            // now; this runs only when a list was loaded.
            SnsDbManager.getMomentCommentDraftDao().queryBuilder().where(MomentCommentDraftDao.Properties.Timestamp.lt(System.currentTimeMillis() - 86400000)).buildDelete().executeDeleteWithoutDetachingEntities();
        }

        return result;
    }

    @Override
    protected final void onPostExecute(Object moments) {
        List<Moment> results = (List<Moment>) moments;

        super.onPostExecute(results);

        // results is null when no list was loaded.
        if (presenter.view != null) {
            presenter.view.onMomentsRefreshed(results, unreadUserName);
        }
    }
}
