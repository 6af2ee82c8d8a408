/*
 * Stores the comments fetched for one moment. compute saves each returned comment under the
 * moment's id, and onResult reads the same response afterwards. The comments are saved only when
 * the moment already exists locally.
 */
package com.syvitia.im.core.module.sns;

import com.syvitia.android.im.msg.SnsCommentInfo;
import com.syvitia.android.im.msg.SnsGetCommentResponse;
import com.syvitia.im.core.dao.model.Moment;
import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.thread.task.AsyncCollectionCallable;

import java.util.Collection;

public final class GetCommentCallable extends AsyncCollectionCallable {

    final MomentModule momentModule;

    /**
     * Set in compute; onResult relies on it being set first.
     */
    private SnsGetCommentResponse response;

    public GetCommentCallable(MomentModule momentModule, CachedModule cached, SnsGetCommentResponse a) {
        super(cached, a);
        this.momentModule = momentModule;
    }

    @Override
    protected final void onResult(Object param, Collection list) {
        if ((Boolean) param) {
            if (list != null) {
                for (@SuppressWarnings("unused") Object m : list) {
                    if (response.nRetCode == 0) {
                        response.commentList.size();
                    } else {
                        response.getErrMsg();
                    }
                }
            }
        }
    }

    @Override
    protected final Object compute(Object result) {
        response = (SnsGetCommentResponse) result;
        // Code 207 is handled like 0: the list is saved. Other codes save nothing but still return
        // true.
        if (response.nRetCode == 0 || 207 == response.nRetCode) {
            Moment sns = SnsDbManager.getMomentByMomentId(response.llId);
            // Returning false keeps onResult from visiting listeners when the moment is not
            // stored.
            if (sns == null) {
                return false;
            }
            for (SnsCommentInfo info : response.commentList) {
                // Each comment is built with an empty second argument and the moment's content,
                // then saved.
                SnsDbManager.saveComment(SnsDbManager.buildComment(response.llId, "", sns.getContent(), info));
            }
        }
        return true;
    }

}
