/*
 * Removes the given members of one group from the local member table once a reply with code 0
 * arrived. call() does nothing unless the stored code is 0 and the group is found in the manager's
 * cache. It then deletes the rows that match both the group's id and one of the given user names,
 * and returns null.
 */
package com.syvitia.im.core.module.contact;

import com.syvitia.im.core.dao.GroupMemberInfoDao;
import com.syvitia.im.core.dao.model.GroupInfo;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.Arrays;
import java.util.concurrent.Callable;

public final class DelGroupMembersCallable  implements Callable {

    final GroupContactManager manager;
    final String groupUserName;
    final String[] userNames;
    final int retCode;

    public DelGroupMembersCallable(GroupContactManager groupcontactmanager, int i, String s, String as[]) {
        manager = groupcontactmanager;
        retCode = i;
        groupUserName = s;
        userNames = as;
    }

    @Override
    public final Object call() throws Exception
    {
        if (retCode == 0) {
            GroupInfo groupInfo = manager.getGroupInfoByUserName(groupUserName);
            if (groupInfo != null) {
                Long roomId = groupInfo.getGroupId();
                String[] users = userNames;

                WhereCondition infoProperty = GroupMemberInfoDao.Properties.RoomId.eq(roomId);
                WhereCondition infoProperty1 = GroupMemberInfoDao.Properties.UserName.in(Arrays.asList(users).toArray());

                QueryBuilder queryBuilderProxy = QueryBuilder.internalCreate(manager.getGroupMemberInfoDao());
                // Both conditions must hold, so rows for the same user names in other groups stay.
                queryBuilderProxy.where(infoProperty, new WhereCondition[]{infoProperty1});
                // Rows are deleted directly in the database, so member objects already loaded
                // elsewhere keep their values.
                queryBuilderProxy.buildDelete().executeDeleteWithoutDetachingEntities();
            }
        }
        return null;
    }

}
