/*
 * Applies the server's answer to a sent comment or like to the local moment tables, then reports
 * it to moment listeners. compute stores the SNSComment in a field that onResult reads later, so
 * compute must run first. compute returns false when the moment or the parsed server object is
 * missing, and onResult then skips the listeners. On success the local draft rows with that client
 * id are replaced by the comments and likers parsed from the returned object. On failure a like is
 * rolled back, and the comment goes through markCommentDeleted with status 13.
 */
package com.syvitia.im.core.module.sns;

import android.text.TextUtils;

import com.syvitia.im.core.dao.MomentCommentDao;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.Moment;
import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.module.sns.model.SNSComment;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.moment.MomentListener;
import com.syvitia.im.core.thread.task.AsyncCollectionCallable;
import com.syvitia.libstatistics.StatisticsAgent;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.Collection;

public final class CommentResultCallable extends AsyncCollectionCallable {

    final MomentModule momentModule;
    /**
     * Set by compute and read by onResult; it is null until compute has run.
     */
    private SNSComment comment;

    public CommentResultCallable(MomentModule paramMomentModule, CachedModule mod, SNSComment comment) {
        super(mod, comment);
        this.momentModule = paramMomentModule;
    }

    /**
     * Listeners hear the result only when compute returned true. iRet 0 gives onCommentSent; any
     * other value is passed on as the failure code, together with the server's message.
     */
    @Override
    protected final void onResult(Object key, Collection list) {
        if ((Boolean) key) {
            if (list != null) {
                for (Callback c : (Collection<Callback>) list) {
                    MomentListener m = (MomentListener) c;
                    if (comment.iRet == 0) {
                        m.onCommentSent(comment.strClientMsgId, comment.strMomentId, comment.iType);
                    } else {
                        m.onCommentFailed(comment.iRet, comment.strErrMsg, comment.strClientMsgId, comment.strMomentId, comment.iType);
                    }
                }
            }
        }
    }

    @Override
    protected final Object compute(Object result) {
        comment = (SNSComment) result;
        // Type 1 is the like type, the one sendComment counts as a like. Here it picks the
        // statistics event and, on failure, whether the like is rolled back.
        if (comment.iRet == 0) {
            if (1 == comment.iType) {
                StatisticsAgent.getInstance().onEvent("09000023");
            }  else{
                StatisticsAgent.getInstance().onEvent("09000021");
            }
            String accountName = null;
            AccountInfo info = momentModule.core.getAccountModule().getAccountInfo();
            if(info != null){
                accountName = info.getUserName();
            }
            // The moment is looked up by the id of the returned object. If it is not stored
            // locally, nothing is written and listeners are not told.
            Moment mDraft = SnsDbManager.getMomentByMomentId(comment.snsObject.llId);
            if (mDraft == null) {
                return false;
            }

            String strClientMsgId = comment.strClientMsgId;

            // The draft rows with this client id are removed before the server's version is saved,
            // so the draft and the server copy do not both remain.
            WhereCondition cond = MomentCommentDao.Properties.ClientId.eq(strClientMsgId);
            QueryBuilder.internalCreate(SnsDbManager.getMomentCommentDao()).where( cond)
                    .buildDelete().executeDeleteWithoutDetachingEntities();

            // If parsing gives null, compute returns false, but the draft delete above has already
            // run. A missing account passes a null name.
            Moment newMDraft = SnsDbManager.parseSnsObject(comment.snsObject, 5, accountName);
            if(newMDraft == null){
                return false;
            }
            // Taking the existing row id makes updateMoment overwrite the stored moment instead of
            // adding a second row.
            newMDraft.setId(mDraft.getId());
            SnsDbManager.saveComments(newMDraft.comments);
            SnsDbManager.saveLikers(newMDraft.likers);
            SnsDbManager.updateMoment(newMDraft);

        } else {
            // On failure only a like (type 1) on a stored moment changes counts. Example: 3 likes
            // become 2 and the like flag drops to 0, which undoes the increment sendComment made.
            Moment moment = SnsDbManager.getMomentByMomentId(comment.strMomentId);
            if(moment != null && 1 == comment.iType){
                moment.setLikeCount(moment.getLikeCount() - 1);
                moment.setLikeFlag(0);
                momentModule.momentStore.updateMomentLikeCount(moment.getMomentId(), moment.getLikeCount(), moment.getLikeFlag());

                String clientId = comment.strClientMsgId;
                String momentId = comment.strMomentId;
                // The like row is deleted only when both ids are present, so a blank id cannot
                // match unrelated rows.
                if(!TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(momentId)) {
                    WhereCondition tmpCond = MomentCommentDao.Properties.MomentId.eq(momentId);
                    WhereCondition cond = MomentCommentDao.Properties.ClientId.eq(clientId);
                    QueryBuilder.internalCreate(SnsDbManager.getMomentCommentDao()).where( tmpCond, new WhereCondition[]{cond}).buildDelete().executeDeleteWithoutDetachingEntities();
                }
            }

            // Runs for every failure, like or comment, even when the moment is not stored locally.
            SnsDbManager.markCommentDeleted(comment.strClientMsgId, 13);
        }
        // Both the success and the failure branch end here with true, so listeners are told.
        return true;
    }

}
