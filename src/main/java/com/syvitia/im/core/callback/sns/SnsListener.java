/*
 * Reports every outcome of the moments screen through one listener. This covers publishing,
 * loading, deleting, commenting, favouriting, following, reporting, notices and settings, plus
 * picked images and a ready share link. Most results carry an error code or success value with a
 * message and the id of the moment concerned. All methods are abstract, so an implementer must
 * provide each one, even to ignore it.
 */
package com.syvitia.im.core.callback.sns;

import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.dao.model.Moment;

import java.util.List;

/**
 * Moment timeline events for the moments screen.
 */
public interface SnsListener extends CallbackTarget {

    void onMomentUpdated(boolean suc, int errCode, String errMsg, Moment moment);

    void onMomentsLoaded(int errCode, String errMsg, List<Moment> moments);

    void onOperationError(int errCode, String errMsg);

    void onNoticeResult(String momentId, String userName, int result);

    void onFavoriteResult(int errCode, String errMsg, String momentId, int favoriteType);

    /**
     * Carries no data, only the signal that loading has ended.
     */
    void onLoadFinished();

    void onReportResult(String momentId, String userName, int result);

    void onCommentResult(int errCode, String errMsg, String momentId, String commentId, int result);

    void onShareLinkReady(String shareUrl);

    void onImagesPicked(String[] paths);

    void onMomentDeleted(Moment moment);

    void onDeleteResult(int suc, String errMsg, String momentId);

    void onFollowResult(String fid, int requestType, int suc, String errMsg);

    void onPublishResult(int errCode, String errMsg, String momentId, int fid, int requestType, String clientId);

    void onSettingChanged(int subType, int suc, int fid, boolean requestType);
}
