package com.syvitia.im.core.module.contact;

import android.content.ContentValues;

import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.im.core.dao.PossibleFriendDao;
import com.syvitia.im.core.dao.RequestFriendDao;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.PossibleFriend;
import com.syvitia.im.core.eventbus.redot.RedotManager;
import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.contact.ContactLoadCallback;
import com.syvitia.im.core.task.EntityBatchTask;

import de.greenrobot.dao.internal.SqlUtils;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;

/**
 * Possible (suggested) friends stored in the PossibleFriend table.
 */
public class PossibleFriendManager extends CachedModule<ContactLoadCallback> {

    /**
     * friend related result
     */
    public final void notifyFriendResult(final int iAction, final int errCode, final String errMsg, final int updateRet, final int eventType) {
        if (errCode != 0) {
            return;
        }
        //Contacts sync callback
        runTask(new EntityBatchTask() {
            @Override
            public final void processEntity(Callback callback) throws Exception {
                final ContactLoadCallback contactCallback = (ContactLoadCallback) callback;
                if (1 == iAction) {
                    if (1 == updateRet) {
                        switch (eventType) {
                            case 7:
                                if (0 != errCode) {
                                }
                                break;
                            case 8:
                                if (0 != errCode) {
                                }
                                break;
                            case 9:
                                if (0 != errCode) {
                                }
                                break;
                            case 10:
                                if (0 != errCode) {
                                }
                                break;
                        }
                    } else if (2 == updateRet) {
                        switch (eventType) {
                            case 7:
                                if (0 != errCode) {
                                }
                                break;
                            case 8:
                                if (0 != errCode) {
                                }
                                break;
                            case 9:
                                if (0 != errCode) {
                                }
                                break;
                            case 10:
                                if (0 != errCode) {
                                }
                                break;
                        }
                    }
                } else if (2 == iAction) {
                    if (0 == errCode) {
                        contactCallback.onContactNotify();
                    } else {
                        contactCallback.onContactNotifyResult(errCode, errMsg);
                    }
                }
            }
        });
    }

    public final long countFriendsByType(int type) {
        try {
            PossibleFriendDao dao = core.getSystemCoreModule().getUserDaoSession().possibleFriendDao;
            QueryBuilder queryBuilder = QueryBuilder.internalCreate(dao);
            return queryBuilder.where(PossibleFriendDao.Properties.ContactType.eq(type), new WhereCondition[]{PossibleFriendDao.Properties.IFlag.notEq(2)}).buildCount().count();
        } catch (Exception e) {
            return 0;
        }
    }

    public final long countUnreadByType(int type) {
        try {
            PossibleFriendDao dao = core.getSystemCoreModule().getUserDaoSession().possibleFriendDao;
            QueryBuilder queryBuilder = QueryBuilder.internalCreate(dao);
            return queryBuilder.where(PossibleFriendDao.Properties.ContactType.eq(type), new WhereCondition[]{PossibleFriendDao.Properties.UnRead.eq(true)}).buildCount().count();
        } catch (Exception e) {
            return 0;
        }
    }

    public final long countUnread() {
        try {
            PossibleFriendDao dao = core.getSystemCoreModule().getUserDaoSession().possibleFriendDao;
            QueryBuilder queryBuilder = QueryBuilder.internalCreate(dao);
            return queryBuilder.where(PossibleFriendDao.Properties.UnRead.eq(true)).buildCount().count();
        } catch (Exception e) {
            return 0;
        }
    }

    public final void clearUnread(int type) {
        PossibleFriendDao dao = core.getSystemCoreModule().getUserDaoSession().possibleFriendDao;
        ContentValues values = new ContentValues();
        values.put(PossibleFriendDao.Properties.UnRead.columnName, false);
        String where = PossibleFriendDao.Properties.ContactType.columnName + "=? ";
        dao.updateRows(values, where, new String[]{String.valueOf(type)});
    }

    public final PossibleFriend findPossibleFriend(String userName, int contactType) {
        PossibleFriendDao dao = core.getSystemCoreModule().getUserDaoSession().possibleFriendDao;
        QueryBuilder queryBuilder = QueryBuilder.internalCreate(dao);
        @SuppressWarnings("unchecked")
        PossibleFriend reqFriendList = (PossibleFriend) queryBuilder.where(PossibleFriendDao.Properties.ContactType.eq(contactType),
                new WhereCondition[]{PossibleFriendDao.Properties.UserName.eq(userName)}).build().unique();
        return reqFriendList;
    }

    public final List<PossibleFriend> loadAllPossibleFriends() {
        PossibleFriendDao dao = core.getSystemCoreModule().getUserDaoSession().possibleFriendDao;
        QueryBuilder queryBuilder = QueryBuilder.internalCreate(dao).orderDesc(PossibleFriendDao.Properties.AddTime);
        @SuppressWarnings("unchecked")
        List<PossibleFriend> reqFriendList = queryBuilder.build().list();
        return reqFriendList;
    }

    public final void removeFriends(ArrayList<Friend> friends) {
        if (friends != null && friends.size() > 0) {
            PossibleFriendDao dao = core.getSystemCoreModule().getUserDaoSession().possibleFriendDao;

            ArrayList<String> userNames = new ArrayList<String>();
            int len = friends.size();
            for (int i = 0; i < len; i++) {
                userNames.add(friends.get(i).getUserName());
            }

            QueryBuilder.internalCreate(dao)
                    .where(PossibleFriendDao.Properties.UserName.in(userNames.toArray()))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();

            RequestFriendDao daoRequest = core.getContactRequestModule().core.getSystemCoreModule().getUserDaoSession().requestFriendDao;
            ContentValues contentValues = new ContentValues();
            contentValues.put(RequestFriendDao.Properties.UnRead.columnName, false);
            StringBuilder builder = new StringBuilder(" IN (");
            SqlUtils.appendPlaceholders(builder, userNames.size()).append(')');
            String[] userNamesStr = userNames.toArray(new String[userNames.size()]);
            daoRequest.update4(contentValues, RequestFriendDao.Properties.UserName.columnName + builder.toString(), userNamesStr);

            core.getEventBusModule();
            RedotManager.postFriendCommand();
        }
    }

    public static void addPhoneFriends(final String[] pathPyArray) {
        JavaCallC.OtherThreeFriend_SyncMode(1, 7, pathPyArray, "");
    }

    public static void removePhoneFriends(final String[] pathPyArray) {
        JavaCallC.OtherThreeFriend_SyncMode(2, 7, pathPyArray, "");
    }

    public static void addFacebookFriends(final String[] pathPyArray, final String token) {
        JavaCallC.OtherThreeFriend_SyncMode(1, 9, pathPyArray, token);
    }

    public static void removeFacebookFriends(final String[] pathPyArray, final String token) {
        JavaCallC.OtherThreeFriend_SyncMode(2, 9, pathPyArray, token);
    }

    public static void addLinkFriends(final String[] linkIds, final String linkType) {
        JavaCallC.OtherThreeFriend_SyncMode(1, 11, linkIds, linkType);
    }

    /**
     * remove link friends
     */
    public static void removeLinkFriends(final String[] linkIds, final String linkId) {
        JavaCallC.OtherThreeFriend_SyncMode(2, 11, linkIds, linkId);
    }

}
