/*
 * Removes a group locally after a reply with code 0. It drops the group's recent-conversation
 * entry, deletes the group row matched by user name and sets needRefresh so the next cache read
 * reloads groups from the database. A non-zero code leaves everything unchanged.
 */
package com.syvitia.im.core.module.contact;

import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.GroupInfoDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.concurrent.Callable;

public final  class DeleteGroupCallable implements Callable {

    final GroupContactManager manager;
    final int retCode;
    final String groupUserName;

    public DeleteGroupCallable(GroupContactManager groupcontactmanager, int i, String s) {
        manager = groupcontactmanager;
        retCode = i;
        groupUserName = s;
    }

    @Override
    public final Object call() throws Exception
    {
        if (retCode == 0){
            ImCoreProvider.getInstance().getChatRecentModule().deleteRecentMsg(groupUserName);

            ///群
            QueryBuilder queryBuilderProxy = QueryBuilder.internalCreate(manager.getGroupInfoDao());
            queryBuilderProxy.where(GroupInfoDao.Properties.GroupUserName.in(groupUserName));
            queryBuilderProxy.buildDelete().executeDeleteWithoutDetachingEntities();

            // Without this flag the in-memory cache would keep returning the deleted group until
            // something else forced a reload.
            manager.needRefresh = true;
        }
        return null;
    }
}
