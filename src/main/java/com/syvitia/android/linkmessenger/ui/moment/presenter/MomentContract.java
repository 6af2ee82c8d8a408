/*
 * Declares MomentContract as a Presenter that adds no methods of its own. Its nested MomentView is
 * the interface a moment screen implements to receive results: list loads, refreshes and appends,
 * saving, posting and sending, likes, comments, deletes, edits, reports and shares, and image,
 * voice and media uploads. Most callbacks carry a numeric or string status code along with the
 * affected moment or its id.
 */
package com.syvitia.android.linkmessenger.ui.moment.presenter;

import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.im.core.dao.model.Moment;
import com.syvitia.im.core.dao.model.MomentMedia;

import java.util.List;

public interface MomentContract extends Presenter {

    public interface MomentView {

        void onRequestFailed(int errCode, String errMsg);

        /**
         * 加载列表
         */
        void onMomentListLoaded(boolean isSuccess, int isMine, List<Moment> momentList);

        /**
         * 刷新列表成功
         */
        void onRefreshFinished();

        /**
         * Gives the saved moment together with its media list, plus flags for send success and
         * refresh.
         */
        void onMomentSaved(boolean sendSuccess, boolean isRefresh, Moment moment,
                           List<MomentMedia> mediaList);

        /**
         * Reports a post result as an int status plus message, the new moment id and an end time.
         */
        void onMomentPosted(int success, String message, String momentId, int endTime);

        void onMomentSendResult(int code, String message, String momentId, int index, int count,
                                String data);

        /**
         * 赞回调
         */
        void onLikeChanged(int msgCode, int setRet, int like_uid, boolean clikeCount);

        /**
         * 评论
         */
        void onCommentSent(int msgCode, String setRet, int iRecvUid, String commentId);

        void onCommentDeleted(int msgCode, String setRet, int iRecvUid, String commentId);

        void onPhotoPublished(String setRet, int channelId, int msgIds, String pcSnsId);

        void onAccountResult(String account);

        void onShared(int errorCode, String errorMsg, String artId, String momentId, int remain);

        /**
         * 多张图片上传回调
         */
        void onImagesUploaded(String[] errorCode);

        /**
         * 获取更多朋友圈回调
         */
        void onMomentsAppended(List<Moment> momentList, String colorId);

        /**
         * Unlike onMomentsAppended, this carries an error code and a moment id along with the
         * list.
         */
        void onMomentsLoaded(int errorCode, String momentId, List<Moment> moments);

        /**
         * Delivers a single moment with its error code and message, and whether it belongs to the
         * current user.
         */
        void onMomentLoaded(boolean isMine, int errorCode, String errorMsg,
                            Moment momentItem);

        /**
         * 朋友圈删除回调
         */
        void onMomentDeleted(Moment momentItem);

        /**
         * 朋友圈修改回调
         */
        void onMomentUpdated(Moment momentItem);

        /**
         * 举报朋友圈回调
         */
        void onMomentReported(int iOpType,String momentId, String setRet);


        /**
         * 语音上传回调
         */
        void onVoiceUploaded(String errorCode, String path,int momentId);

        /**
         * 媒体文件上传回调
         */
        void onMediaUploaded(String errorCode, String path,int module);
    }
}
