/*
 * Finishes a delete or cancel that MomentModule sent through SNSObjectOpt. On success the local
 * rows left at status 16 are removed: the whole moment for type 1, the comment by ids or client id
 * for types 4, 6 and 7, or the user's like for type 5. On failure the counts cancelObjectOpt
 * lowered are raised again, and mine rows of types 6 and 7 get status 5. Listeners then hear
 * success or failure with the operation's ids.
 */
package com.syvitia.im.core.module.sns;

import android.text.TextUtils;

import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.Moment;
import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.module.sns.model.SNSObjectOpt;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.moment.MomentListener;
import com.syvitia.im.core.thread.task.AsyncCollectionCallable;

import java.util.Collection;

public final class ObjectOptResultCallable extends AsyncCollectionCallable {

    final MomentModule momentModule;

    /**
     * Set in compute and read by onResult.
     */
    private SNSObjectOpt opt;

    public ObjectOptResultCallable(MomentModule paramMomentModule, CachedModule mod, SNSObjectOpt a) {
        super(mod, a);
        this.momentModule = paramMomentModule;
    }

    @Override
    protected final void onResult(Object key, Collection list) {
        if ((Boolean) key) {
            if (list != null) {
                for (Callback c : (Collection<Callback>) list) {
                    MomentListener m = (MomentListener) c;
                    if (opt.iRet == 0) {
                        m.onObjectOptDone(opt.strId, opt.iOpType, opt.nDelId, opt.pcClientId);
                    } else {
                        m.onObjectOptFailed(opt.iRet, null, opt.strId, opt.iOpType, opt.nDelId, opt.pcClientId);
                    }
                }
            }
        }
    }

    @Override
    protected final Object compute(Object result) {
        opt = (SNSObjectOpt) result;
        if (opt.iRet == 0) {
            if (1 == opt.iOpType) {
                SnsDbManager.deleteMomentCascade(opt.strId);
            } else if (4 == opt.iOpType || (opt.iOpType >= 6 && opt.iOpType <= 7)) {
                // Without a client id the comment is found by moment id and comment id, and its
                // draft is deleted too; with a client id, that id alone decides.
                if(TextUtils.isEmpty(opt.pcClientId)){
                    SnsDbManager.deleteCommentByCommentId(opt.strId, opt.nDelId);
                    SnsDbManager.deleteCommentDraft(opt.strId, opt.nDelId);
                } else {
                    SnsDbManager.deleteCommentByClientId(opt.pcClientId);
                }
            } else if (5 == opt.iOpType) {
                AccountInfo info = momentModule.core.getAccountModule().getAccountInfo();
                // Without account info the like row cannot be found, and false keeps listeners
                // from being told.
                if(info == null){
                    return false;
                }
                SnsDbManager.deleteLikers(opt.strId, info.getUserName());
            }
        }
        else if(opt.iOpType >= 6 && opt.iOpType <= 7 ){
            momentModule.momentStore.updateCommentMineStatus(opt.pcClientId, 5);
       } else {
            // Failure for any type other than 6 and 7 lands here, but only 4 and 5 on a stored
            // moment change anything. Example: a comment count that the cancel lowered from 2 to 1
            // goes back to 2.
            Moment moment = SnsDbManager.getMomentByMomentId(opt.strId);
            if (moment != null) {
                if (4 == opt.iOpType) {
                    moment.setCommentCount(moment.getCommentCount() + 1);
                    SnsDbManager.updateMoment(moment);
                }
                else if (5 == opt.iOpType) {
                    moment.setLikeCount(moment.getLikeCount() + 1);
                    moment.setLikeFlag(1);
                    SnsDbManager.updateMoment(moment);
                }
            }
        }
        return true;
    }

}
