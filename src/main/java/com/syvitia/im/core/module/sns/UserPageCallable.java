/*
 * Merges one user's page from the server into the local table, like TimeLineCallable but limited
 * to that user's moments. For code 207 with a total of 0, every stored moment of the user is
 * deleted. Otherwise the stored moments in the page's time range are replaced by the page, minus
 * the user's own locally deleted moments. onResult counts both 0 and 207 as loaded.
 */
package com.syvitia.im.core.module.sns;

import android.text.TextUtils;

import com.syvitia.android.im.msg.SNSObject;
import com.syvitia.android.im.msg.SNSUserPage;
import com.syvitia.im.core.dao.MomentDao;
import com.syvitia.im.core.dao.model.Moment;
import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.moment.MomentListener;
import com.syvitia.im.core.thread.task.AsyncCollectionCallable;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class UserPageCallable extends AsyncCollectionCallable {

    final MomentModule momentModule;
    /**
     * Set in compute and read by onResult.
     */
    private SNSUserPage userPage;

    public UserPageCallable(MomentModule paramMomentModule, CachedModule mod, SNSUserPage a) {
        super(mod, a);
        momentModule = paramMomentModule;
    }

    @Override
    protected final void onResult(Object ret, Collection list) {
        if ((Boolean) ret) {
            if (list != null) {
                for (Callback c : (Collection<Callback>) list) {
                    MomentListener m = (MomentListener) c;
                    if (userPage.nRetCode == 0 || 207 == userPage.nRetCode) {
                        m.onUserPageLoaded(userPage.strUserName, userPage.llMaxId, userPage.iObjectTotalCount);
                    } else {
                        m.onUserPageFailed(userPage.nRetCode, userPage.getErrMsg(), userPage.strUserName, userPage.iObjectTotalCount);
                    }
                }
            }
        }
    }

    @Override
    protected final Object compute(Object result) {
        userPage = (SNSUserPage) result;
        if (userPage.nRetCode == 0 || 207 == userPage.nRetCode) {
            List<Moment> oldMoments = new ArrayList<Moment>();
            // The range is built as in TimeLineCallable: from the last object's create time (0 for
            // 207 or an empty page) up to the max-id moment's timestamp, the request time if that
            // timestamp is 0, or no limit.
            long iCreateTime = 0;
            if (207 != userPage.nRetCode && !userPage.ptObjectList.isEmpty()) {
                iCreateTime = userPage.ptObjectList.get(userPage.ptObjectList.size() - 1).iCreateTime;
            }
            long iMax = 9223372036854775806L;
            if (!TextUtils.isEmpty(userPage.llMaxId) && !userPage.llMaxId.equals("0")) {
                Moment marker = SnsDbManager.getMomentByMomentId(userPage.llMaxId);
                if (marker != null) {
                    iMax = marker.getTimestamp();
                }
                if (0 == iMax) {
                    iMax = userPage.iNewRequestTime;
                }
            }
            // The server reports no moments for this user. Each stored one is deleted with its
            // parts, and then any moment rows left under that user name are removed.
            if(207 == userPage.nRetCode && 0 == userPage.iObjectTotalCount){
                final String userName = userPage.strUserName;
                if(!TextUtils.isEmpty(userName)){
                    List<Moment> moments = SnsDbManager.getMomentsByUserName(userName);
                    // With nothing stored there is nothing to delete; true still lets listeners
                    // hear the result.
                    if(moments == null || moments.size() == 0){
                        return true;
                    }
                    int size = moments.size();
                    for(int index = 0; index < size; index++){
                        SnsDbManager.deleteMomentCascade(moments.get(index).getMomentId());
                    }
                    WhereCondition cond = MomentDao.Properties.UserName.eq(userName);

                    QueryBuilder.internalCreate(SnsDbManager.getMomentDao()).where(cond).buildDelete().executeDeleteWithoutDetachingEntities();
                }
            } else {
                // Read before the save, so only the old rows in the range are deleted.
                oldMoments = SnsDbManager.getMomentsSince(iCreateTime, iMax, userPage.strUserName);
                ArrayList<SNSObject> list = userPage.ptObjectList;
                ArrayList<SNSObject> deleteList = momentModule.checkExistDeleteMoment(list);

                if (deleteList != null && deleteList.size() > 0) {
                    list.removeAll(deleteList);
                }
                SnsDbManager.deleteMomentsAndRelated(oldMoments);
                SnsDbManager.saveSnsObjects(list, 5);
                // Rewriting 207 to 0 does not change what listeners hear, since onResult accepts
                // both.
                userPage.nRetCode = 0;
            }
        }
        return true;
    }

}
