/*
 * Gives an empty body for each MomentView.MomentCallback method, so a view can extend it and
 * override only the events it handles. Calls the presenter and its tasks make through view do
 * nothing here unless overridden.
 */
package com.syvitia.android.linkmessenger.ui.moment.presenter;

import com.syvitia.im.core.dao.model.Moment;
import com.syvitia.im.core.dao.model.MomentMedia;

import java.util.List;

public class MomentViewAdapter implements MomentView.MomentCallback {
    /**
     * MomentLoadTask calls this with the loaded list, which may be null, and the unread user name.
     */
    @Override
    public void onMomentsRefreshed(List<Moment> moments, String unreadUserName) {
    }

    /**
     * MomentUploadTask calls this with the repost outcome, the size-change flag, the moment and
     * its media list.
     */
    @Override
    public void onMediaUploaded(boolean result, boolean dimensionsChanged, Moment moment, List<MomentMedia> list) {
    }

    @Override
    public void onMomentUpdated(boolean suc, int errCode, String errMsg, Moment data) {
    }

    @Override
    public void onMomentsLoaded(int errCode, String errMsg, List<Moment> data) {
    }

    @Override
    public void onOperationError(int errCode, String errMsg) {
    }

    @Override
    public void onNoticeResult(String momentId, String szUserName, int result) {
    }

    @Override
    public void onFavoriteResult(int errCode, String errMsg, String momentId, int favoriteType) {
    }

    @Override
    public void onLoadFinished() {
    }

    @Override
    public void onReportResult(String momentId, String szUserName, int result) {
    }

    @Override
    public void onCommentResult(int errCode, String errMsg, String momentId, String commentId, int result) {
    }

    @Override
    public void onShareLinkReady(String shareurl) {
    }

    @Override
    public void onImagesPicked(String[] path) {
    }

    @Override
    public void onMomentDeleted(Moment data) {
    }

    @Override
    public void onDeleteResult(int suc, String errMsg, String momentId) {
    }

    @Override
    public void onFollowResult(String fid, int requestType, int suc, String errMsg) {
    }

    @Override
    public void onPublishResult(int errCode, String errMsg, String momentId, int fid, int requestType, String clientId) {
    }

    @Override
    public void onSettingChanged(int subType, int suc, int fid, boolean requestType) {
    }

    /**
     * requestDetail always passes 3 as resultCode, whatever the translation reported.
     */
    @Override
    public void onTranslateSuccess(int resultCode, String srcText, int srcLang, String transText) {
    }

    @Override
    public void onTranslateFailure(int resultCode, String srcText, int srcLang, String transText) {
    }

    /**
     * MomentLikeTask calls this with the moment as it was passed in, after either like path.
     */
    @Override
    public void onMomentEdited(Moment moment) {

    }
}
