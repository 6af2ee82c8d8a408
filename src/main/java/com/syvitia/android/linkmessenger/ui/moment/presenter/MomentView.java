/*
 * Declares the MomentCallback contract through which moment results reach a view: loading,
 * refreshing, publishing, media upload, editing, deletion, translation, follows, settings changes,
 * notices, reports, favorites and share links. MomentView declares no methods of its own beyond
 * what it inherits from Presenter, and only nests this interface.
 */
package com.syvitia.android.linkmessenger.ui.moment.presenter;

import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.im.core.dao.model.Moment;
import com.syvitia.im.core.dao.model.MomentMedia;

import java.util.List;

/**
 * A contract for moment views.
 */
public interface MomentView extends Presenter {
    
    /**
     * Most methods pass a status code and a message string, so implementers must check the code
     * rather than assume success.
     */
    public interface MomentCallback {
        
        /**
         * Besides the status and message, it carries the moment id, a liked value as a string and
         * a type number.
         */
        void onCommentResult(int _nRet, final String strMsg, final String strMomentsId, String mLiked, int nType);
        void onTranslateFailure(int nRet, String strErrMsg, int nLikeNum , String MomentsId2);
        /**
         * Delivers the paths of the picked images as an array.
         */
        void onImagesPicked(String[] ipath);
        /**加载动态数据*/
        void onMomentsLoaded(int status, String info, List<Moment> lists);
        /**加载完毕*/
        void onLoadFinished();
        /**刷新数据*/
        void onMomentsRefreshed(List<Moment> lists, final String info);
        /**发表moment*/
        void onPublishResult(int status,String info,String momentsId, int nLikeNum, int type, final String draft);
        /**处理moment发表上传结果*/
        void onMediaUploaded(boolean success,boolean flag,final Moment moment, List<MomentMedia> lstMedias);
        /**
         * Generic failure report that carries only a status code and a message.
         */
        void onOperationError(int _nRet, String info);
        /**修改moment*/
        void onMomentEdited(final Moment moment);
        //删除moments
        void onDeleteResult(int nRet,  String strMomentsId,String errMsg);
        //删除一个moment
        void onMomentDeleted(final Moment moment);
        // 更新一个moment数据
        void onMomentUpdated(boolean _bSuccess, int _nItemPos, final String info, final Moment _moment);
        // 翻译结果
        void onTranslateSuccess(int nRet, String strMomentsId, int nLikeNum , String any);
        // follow result
        void onFollowResult(String MomentsId0, int follow, int nRet, String MomentsId1);

        /* 设置改变*/
        void onSettingChanged(int changeType, int nType, int _nRet, boolean bSuccess);
        /* 通知结果*/
        void onNoticeResult(String strUserName1, String strUserName2, int mType);
        
        /**
         * Passes two moment id strings together with the status code of the report action.
         */
        void onReportResult(String strMomentsId1, String strMomentsId2, int nRet);
        
        public void onFavoriteResult(int nRet, String strMomentsId1, String strMsg, int nType);
        
        /**
         * Delivers a share link string once it is available.
         */
        public void onShareLinkReady(String shareLink);
    }
    
}
