/*
 * Adapts MomentViewAdapter's callbacks to a second set of names. Each override at the end forwards
 * its arguments to an empty method of the same meaning, sometimes reordered, narrowed or padded. A
 * screen extends this class and overrides the methods declared here. Overriding one of the adapter
 * methods without calling super cuts off the method it forwards to. Two reports, onReportResult
 * and onCommentResult, fan out to two methods each.
 */
package com.syvitia.android.linkmessenger.ui.moment.presenter;

import com.syvitia.im.core.dao.model.Moment;
import com.syvitia.im.core.dao.model.MomentMedia;

import java.util.List;

/**
 * The MomentPresenter callbacks under the names the timeline, the post page and my comments use.
 * Each presenter or SNS module result is passed on to the method of the same meaning; every such
 * method does nothing unless overridden.
 */
public abstract class MomentCallback extends MomentViewAdapter {

    /** Cached moments loaded by MomentLoadTask, with the user name of the unread moments. */
    public void onMomentsLoaded(List<Moment> moments, String unreadUserName) {
    }

    /** Media of a moment prepared and the moment sent again by MomentUploadTask. */
    public void onMediaLoaded(boolean isSuccess, boolean isRefreshModel, Moment moment, List<MomentMedia> media) {
    }

    /** A page of a user's moments was stored; maxId is the last moment id of the page. */
    public void onUserMomentsLoaded(String userName, String maxId, int totalCount) {
    }

    /**
     * Receives onFavoriteResult's arguments unchanged and in the same order.
     */
    public void onUserTimeLineFail(int errCode, String errMsg, String userName, int totalCount) {
    }

    /** The SNS module is ready. */
    public void onCheckInviteGuide() {
    }

    /** A timeline page was stored; count is the number of moments the server sent. */
    public void onTimeLineOk(int count, String nextMaxId, List<Moment> moments) {
    }

    /**
     * Receives onOperationError's errCode and errMsg unchanged.
     */
    public void onTimeLineFail(int errCode, String errMsg) {
    }

    /** Result of posting a moment. */
    public void onPostResult(boolean isSuccess, int errCode, String errMsg, Moment moment) {
    }

    public void onVkImportResult(boolean isSuccess, int errCode, List<Moment> moments) {
    }

    /** Moments of these client ids are being sent again. */
    public void onStatusUpdate(String[] clientIds) {
    }

    /** The moment of this client id is being sent. */
    public void onMomentRemoved(String clientId) {
    }

    /** A comment or like was sent. */
    public void onMomentChanged(String clientId, String momentId, int type) {
    }

    /**
     * Called from onCommentResult just before onReplyFailed, with the same arguments.
     */
    public void onCommentFail(int errCode, String errMsg, String clientId, String momentId, int type) {
    }

    /**
     * Called from onReportResult right after onMomentChanged, with the same arguments.
     */
    public void onReplySuccess(String clientId, String momentId, int type) {
    }

    /**
     * Called second for each onCommentResult, after onCommentFail.
     */
    public void onReplyFailed(int errCode, String errMsg, String clientId, String momentId, int type) {
    }

    /** A delete of a comment or like failed. */
    public void onCommentRemoved(String clientId, int type, int errCode, String errDesc) {
    }

    /** A delete of a comment or like was done; the user name and time are not reported. */
    public void onDeleteSucceeded(int type, String momentId, String momentUserName, int commentId, int timestamp,
                                  String clientId) {
    }

    /** Result of a comment sync: the code, the number of new items, the sync type and the first-add flag. */
    public void onCommentStatus(int errCode, int count, int type, boolean isFirstAdd) {
    }

    public void onTranslateSucceeded(int translateType, String clientId, int position, String translation) {
    }

    public void onTranslateFailed(int translateType, String clientId, int position, String translation) {
    }

    /**
     * This overload takes a list and a name; onMomentsLoaded(int, String, List) further down is a
     * different method.
     */
    @Override
    public void onMomentsRefreshed(List<Moment> moments, String unreadUserName) {
        onMomentsLoaded(moments, unreadUserName);
    }

    @Override
    public void onMediaUploaded(boolean result, boolean dimensionsChanged, Moment moment, List<MomentMedia> list) {
        // The adapter's dimensionsChanged arrives here as isRefreshModel.
        onMediaLoaded(result, dimensionsChanged, moment, list);
    }

    @Override
    public void onNoticeResult(String userName, String maxId, int totalCount) {
        // onNoticeResult's user name, maxId and count pass through unchanged.
        onUserMomentsLoaded(userName, maxId, totalCount);
    }

    @Override
    public void onFavoriteResult(int errCode, String errMsg, String userName, int totalCount) {
        onUserTimeLineFail(errCode, errMsg, userName, totalCount);
    }

    @Override
    public void onLoadFinished() {
        // No arguments on either side; only the name changes.
        onCheckInviteGuide();
    }

    @Override
    public void onMomentsLoaded(int count, String nextMaxId, List<Moment> moments) {
        onTimeLineOk(count, nextMaxId, moments);
    }

    @Override
    public void onOperationError(int errCode, String errMsg) {
        onTimeLineFail(errCode, errMsg);
    }

    @Override
    public void onMomentUpdated(boolean isSuccess, int errCode, String errMsg, Moment moment) {
        onPostResult(isSuccess, errCode, errMsg, moment);
    }

    @Override
    public void onImagesPicked(String[] clientIds) {
        onStatusUpdate(clientIds);
    }

    @Override
    public void onShareLinkReady(String clientId) {
        onMomentRemoved(clientId);
    }

    @Override
    public void onReportResult(String clientId, String momentId, int type) {
        // Both calls get the same arguments, onMomentChanged first; a screen that overrides both
        // handles one report twice.
        onMomentChanged(clientId, momentId, type);
        onReplySuccess(clientId, momentId, type);
    }

    @Override
    public void onCommentResult(int errCode, String errMsg, String clientId, String momentId, int type) {
        // Same fan-out as onReportResult: onCommentFail runs first, then onReplyFailed, with
        // identical arguments.
        onCommentFail(errCode, errMsg, clientId, momentId, type);
        onReplyFailed(errCode, errMsg, clientId, momentId, type);
    }

    @Override
    public void onPublishResult(int errCode, String errMsg, String momentId, int opType, int delId, String clientId) {
        // momentId and delId are dropped, clientId moves first, and errMsg arrives as errDesc.
        onCommentRemoved(clientId, opType, errCode, errMsg);
    }

    @Override
    public void onFollowResult(String momentId, int opType, int delId, String clientId) {
        // delId becomes commentId, and the user name and timestamp are filled with null and 0
        // because this report carries neither.
        onDeleteSucceeded(opType, momentId, null, delId, 0, clientId);
    }

    @Override
    public void onSettingChanged(int errCode, int count, int type, boolean isFirstAdd) {
        // All four values pass through in the same order.
        onCommentStatus(errCode, count, type, isFirstAdd);
    }

    @Override
    public void onTranslateSuccess(int translateType, String clientId, int position, String translation) {
        onTranslateSucceeded(translateType, clientId, position, translation);
    }

    @Override
    public void onTranslateFailure(int translateType, String clientId, int position, String translation) {
        // The failure arrives with the same four arguments as the success case.
        onTranslateFailed(translateType, clientId, position, translation);
    }
}
