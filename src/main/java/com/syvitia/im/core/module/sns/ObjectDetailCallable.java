/*
 * Applies the server's detail for one moment and hands the stored copy to listeners. compute
 * replaces the local copy when the server sends a new object, deletes it on code -2, and in every
 * case reads the moment back as its result. onResult passes that result on when the code is 0, and
 * otherwise the code, message and id.
 */
package com.syvitia.im.core.module.sns;

import android.text.TextUtils;

import com.syvitia.android.im.msg.SnsObjectDetail;
import com.syvitia.im.core.dao.model.Moment;
import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.moment.MomentListener;
import com.syvitia.im.core.thread.task.AsyncCollectionCallable;

import java.util.ArrayList;
import java.util.Collection;

public final class ObjectDetailCallable extends AsyncCollectionCallable {

    final MomentModule momentModule;
    /**
     * Set in compute; onResult reads its code, message and id.
     */
    private SnsObjectDetail detail;

    public ObjectDetailCallable(MomentModule paramMomentModule, CachedModule mod, SnsObjectDetail a) {
        super(mod, a);
        momentModule = paramMomentModule;
    }

    @Override
    protected final void onResult(Object param, Collection list) {
        final Moment r = (Moment) param;
        if (list != null) {
            for (Callback c : (Collection<Callback>) list) {
                MomentListener m = (MomentListener) c;
                if (detail.nRetCode == 0) {
                    m.onMomentUpdated(r);
                } else {
                    m.onMomentDetailFailed(detail.nRetCode, detail.getErrMsg(), detail.strId);
                }
            }
        }
    }

    @Override
    protected final Object compute(Object param) {
        detail = (SnsObjectDetail) param;
        if (detail.nRetCode == 0) {
            // With iNoChange 0 the old row and its comments and related rows are deleted before
            // the new object is saved, so stale comments do not remain.
            if (detail.sns.iNoChange == 0) {
                String objectId = detail.strId;
                if (!TextUtils.isEmpty(objectId)) {
                    Moment old = SnsDbManager.getMomentByMomentId(objectId);
                    if (old != null) {
                        SnsDbManager.deleteCommentsByMomentId(objectId);
                        ArrayList<Moment> list = new ArrayList<Moment>();
                        list.add(old);
                        SnsDbManager.deleteMomentsAndRelated(list);
                    }
                }

                momentModule.momentStore.saveSnsObject(detail.sns, 5);
            }
        } else if (-2 == detail.nRetCode) {
            SnsDbManager.deleteMomentCascade(detail.strId);
        }
        // Runs for every code; onResult uses this value only when the code is 0.
        return momentModule.momentStore.getMomentDetail(detail.strId);
    }

}
