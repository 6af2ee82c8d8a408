/*
 * Manages the local table of possible friends found through contact sync, and the native calls
 * that start or stop that sync. Sync results arrive through onSyncFriendAck and
 * onSyncFriendResult, which queue a task that reports success or error to the registered
 * PossibleFriendCallback. The DAO methods count, mark, confirm, save and delete rows, each
 * reaching the table through controller's current user session. inviteMobileContacts sends an
 * invite request and hands its result back on the UI thread.
 */
package com.syvitia.im.core.module.contact;

import android.content.ContentValues;

import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.api.ApiCallback;
import com.syvitia.im.core.api.ApiClient;
import com.syvitia.im.core.api.model.MobileContact;
import com.syvitia.im.core.api.model.base.JniResponse;
import com.syvitia.im.core.api.model.request.InviteMobileContactRequest;
import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.callback.MobileInviteCallback;
import com.syvitia.im.core.callback.contact.PossibleFriendCallback;
import com.syvitia.im.core.command.ProtocolCommand;
import com.syvitia.im.core.dao.PossibleFriendDao;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.PossibleFriend;
import com.syvitia.im.core.eventbus.poster.EventPoster;
import com.syvitia.im.core.module.EntityModule;
import com.syvitia.im.core.module.listener.ResourceHandle;
import com.syvitia.im.core.task.TaskCallback;
import com.syvitia.logging.Logger;

import bolts.Task;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * controller, submitTask and createCallback are not declared in this class and are inherited from
 * EntityModule or above.
 */
public class PossibleFriendModule extends EntityModule<PossibleFriendCallback> {
    /**
     * Returns at once on any nonzero errCode, so the queued task only runs with errCode 0. For
     * opcode 2, the task calls notifySuccess with the opcode and 2. PossibleFriendSyncTask uses
     * this path with opcode 2 and -1 for contactType and iFlag after saving a batch.
     */
    public final void onSyncFriendAck(final int opcode, final int errCode
            , final String errMsg, final int contactType, final int iFlag) {
        if (errCode != 0) {
            return;
        }
        submitTask(new TaskCallback() {
            @Override
            public final void execute(CallbackTarget baseCallback) throws Exception {
                // The cast assumes submitTask passes the registered PossibleFriendCallback as the
                // target.
                PossibleFriendCallback callback = (PossibleFriendCallback) baseCallback;
                if (1 == opcode) {
                    if (1 == contactType) {
                        switch (iFlag) {
                            case 7:
                                if (errCode != 0) {
                                }
                                break;
                            case 8:
                                if (errCode != 0) {
                                }
                                break;
                            case 9:
                                if (errCode != 0) {
                                }
                                break;
                            case 10:
                                if (errCode != 0) {
                                }
                                break;
                            default:
                                break;
                        }
                    } else if (2 == contactType) {
                        switch (iFlag) {
                            case 7:
                                if (errCode != 0) {
                                }
                                break;
                            case 8:
                                if (errCode != 0) {
                                }
                                break;
                            case 9:
                                if (errCode != 0) {
                                }
                                break;
                            case 10:
                                if (errCode != 0) {
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } else if (2 == opcode) {
                    if (errCode == 0) {
                        callback.notifySuccess(opcode, 2);
                    } else {
                        callback.notifyError(errCode, errMsg);
                    }

                }
            }
        });


    }

    /**
     * Logs the native result, then queues a task. That task reports notifySuccess(1, type) when
     * nRetCode is 0, and otherwise passes nRetCode and errMsg to notifyError.
     */
    public final void onSyncFriendResult(final int nRetCode, final String errMsg, final int type) {
        Logger.print("N2A_SyncFriend nRetCode:" + nRetCode);
        Logger.print("N2A_SyncFriend getErrMsg:" + errMsg);
        submitTask(new TaskCallback() {
            @Override
            public final void execute(CallbackTarget baseCallback) throws Exception {
                PossibleFriendCallback callback = (PossibleFriendCallback) baseCallback;
                if (nRetCode == 0) {
                    callback.notifySuccess(1, type);
                } else {
                    callback.notifyError(nRetCode, errMsg);
                }
            }
        });
    }

    /**
     * Sets IFlag on the single row with this user name and writes it back. When no row matches,
     * unique() returns null and nothing changes.
     */
    public final void markLocalFlag(String userName, int localFlag) {
        PossibleFriendDao possibleFriendDao = controller.getDatabaseModule().getUserDaoSession().possibleFriendDao;
        final WhereCondition whereCondition = PossibleFriendDao.Properties.UserName.eq(userName);
        PossibleFriend possibleFriend = (PossibleFriend) QueryBuilder.internalCreate(possibleFriendDao).where(whereCondition).build().unique();
        if (possibleFriend != null) {
            possibleFriend.setIFlag(localFlag);
            possibleFriendDao.update(possibleFriend);
        }
    }

    /**
     * Counts rows of the given contact type that are both unread and have IFlag 0. For example,
     * type 7 with three unread rows, one of them with IFlag 1, gives 2.
     */
    public final long countUnreadByType(int contactType) {
        long result = 0;
        try {
            PossibleFriendDao possibleFriendDao = controller.getDatabaseModule().getUserDaoSession().possibleFriendDao;
            final WhereCondition cond1 = PossibleFriendDao.Properties.ContactType.eq(contactType);
            final WhereCondition cond2 = PossibleFriendDao.Properties.UnRead.eq(true);
            final WhereCondition cond3 = PossibleFriendDao.Properties.IFlag.eq(0);
            result = QueryBuilder.internalCreate(possibleFriendDao)
                    .where(cond1, cond2, cond3)
                    .buildCount()
                    .count();
        } catch (Exception e) {
            // query failure counts as none
        }
        return result;
    }

    /**
     * Uses the same unread and IFlag 0 filter as countUnreadByType but without the type condition,
     * so rows of every type are counted.
     */
    public final long countUnreadPossibleFriends() {
        long result = 0;
        try {
            PossibleFriendDao possibleFriendDao = controller.getDatabaseModule().getUserDaoSession().possibleFriendDao;
            final WhereCondition cond1 = PossibleFriendDao.Properties.UnRead.eq(true);
            final WhereCondition cond2 = PossibleFriendDao.Properties.IFlag.eq(0);
            result = QueryBuilder.internalCreate(possibleFriendDao)
                    .where(cond2, cond1)
                    .buildCount()
                    .count();
        } catch (Exception e) {
            // query failure counts as none
        }
        return result;
    }

    /**
     * Sets UnRead to false on every row of one contact type, whatever its IFlag. The type is
     * passed as a string bind argument for the placeholder.
     */
    public final void clearFlagsByType(int contactType) {
        PossibleFriendDao possibleFriendDao = controller.getDatabaseModule().getUserDaoSession().possibleFriendDao;
        ContentValues values = new ContentValues();
        values.put(PossibleFriendDao.Properties.UnRead.columnName, false);
        possibleFriendDao.updateRows(values, PossibleFriendDao.Properties.ContactType.columnName + "=? ",
                new String[] { String.valueOf(contactType) });
    }

    /**
     * Calls updateRows with no selection and no arguments, unlike clearFlagsByType, which limits
     * the update by type.
     */
    public final void clearAllFlags() {
        PossibleFriendDao possibleFriendDao = controller.getDatabaseModule().getUserDaoSession().possibleFriendDao;
        ContentValues values = new ContentValues();
        values.put(PossibleFriendDao.Properties.UnRead.columnName, false);
        possibleFriendDao.updateRows(values, null, null);
    }

    /**
     * Writes the whole list in one transaction, replacing any row whose key already exists.
     */
    public final void savePossibleFriends(List<PossibleFriend> possibleFriends) {
        PossibleFriendDao possibleFriendDao = controller.getDatabaseModule().getUserDaoSession().possibleFriendDao;
        possibleFriendDao.insertOrReplaceInTx(possibleFriends);
    }

    /**
     * Matches on both contact type and user name, so the same user under another type is not
     * found. Returns null when no row matches.
     */
    public final PossibleFriend findPossibleFriend(String userName, int contactType) {
        PossibleFriendDao possibleFriendDao = controller.getDatabaseModule().getUserDaoSession().possibleFriendDao;
        final WhereCondition cond1 = PossibleFriendDao.Properties.ContactType.eq(contactType);
        final WhereCondition cond2 = PossibleFriendDao.Properties.UserName.eq(userName);
        return (PossibleFriend) QueryBuilder.internalCreate(possibleFriendDao)
                .where(cond1, cond2)
                .build()
                .unique();
    }

    /**
     * Returns rows newest first by AddTime.
     */
    public final List<PossibleFriend> getAllPossibleFriends() {
        PossibleFriendDao possibleFriendDao = controller.getDatabaseModule().getUserDaoSession().possibleFriendDao;
        return QueryBuilder.internalCreate(possibleFriendDao)
                .orderDesc(PossibleFriendDao.Properties.AddTime)
                .build()
                .list();
    }

    /**
     * 删除第三方可能的好友中，已经不存在的用户
     */
    public final void deleteMissingThirdPartyFriends(List<String> existingFriendPCThirdIDs) {
        // Loads every row and checks only those with contactType 7. Such a row stays if its
        // PcThirdID ends with any given id; otherwise its user name is collected and deleted by
        // key in one transaction. For example, with ids ["123"], "86123" stays and "124" is
        // deleted. An empty id list deletes every type 7 row, and rows of other types are never
        // touched.
        PossibleFriendDao possibleFriendDao = controller.getDatabaseModule().getUserDaoSession().possibleFriendDao;
        List<PossibleFriend> possibleFriends
                = QueryBuilder.internalCreate(possibleFriendDao).build().list();
        ArrayList<String> friendsToDelete = new ArrayList<>();
        for (PossibleFriend pons : possibleFriends) {
            if (pons.getContactType().intValue() == 7) {
                boolean pcThirdIDPresent = false;
                for (String pcThirdID : existingFriendPCThirdIDs) {
                    if (pons.getPcThirdID().endsWith(pcThirdID)) {
                        pcThirdIDPresent = true;
                        break;
                    }
                }
                if (!pcThirdIDPresent) {
                    friendsToDelete.add(pons.getUserName());
                }
            }
        }
        possibleFriendDao.deleteByKeyInTx(friendsToDelete);
    }

    /**
     * Handles a null or empty list by doing nothing.
     */
    public final void removeFriendsFromPossible(ArrayList<Friend> friends) {
        if (friends != null && friends.size() > 0) {
            PossibleFriendDao possibleFriendDao = controller.getDatabaseModule().getUserDaoSession().possibleFriendDao;
            ArrayList<String> users = new ArrayList<>();
            // Gathers every given friend's user name for the IN query and for the request deletion
            // below.
            for (int i = 0, nLen = friends.size(); i < nLen; i++) {
                users.add(friends.get(i).getUserName());
            }
            // Only friends that already have a possible-friend row come back here, so userNames
            // can be shorter than users.
            List<PossibleFriend> possibleFriends = QueryBuilder.internalCreate(possibleFriendDao)
                    .where(PossibleFriendDao.Properties.UserName.in(users))
                    .build()
                    .list();

            // The array has one slot per matched row, so the loop fills all of it.
            String[] userNames = new String[possibleFriends.size()];
            for (int i = 0; i < possibleFriends.size(); i++) {
                PossibleFriend friend = possibleFriends.get(i);
                // Each matched row gets IFlag 0 in memory; the change is only stored by updateInTx
                // below.
                friend.setIFlag(0);
                userNames[i] = friend.getUserName();
            }
            // Confirmation is sent with 1 for the matched names before the rows are written back.
            CoreManager2.getInstance().getFriendModule().confirmPossibleFriends(userNames, 1);
            possibleFriendDao.updateInTx(possibleFriends);

            // Deletes requests for every given friend, not only for the matched rows.
            controller.getRequestFriendModule().deleteRequestFriends(users.toArray(new String[users.size()]));

            // Refresh and event post come after all table changes, so listeners see the final
            // state.
            controller.refreshPossibleFriends();
            EventPoster.postUpdate();
        }
    }

    /**
     * Deletes by key in one transaction and ignores null or empty input.
     */
    public final void deleteByUserNames(String[] userNames) {
        if (userNames != null && userNames.length > 0) {
            PossibleFriendDao possibleFriendDao = controller.getDatabaseModule().getUserDaoSession().possibleFriendDao;
            possibleFriendDao.deleteByKeyInTx(userNames);
        }
    }

    /**
     * Each static helper passes 1 to sync or 2 to unsync, then 7, 9 or 11. These are the contact
     * types PossibleFriendSyncTask handles as phone, Facebook and link. The phone helpers pass an
     * empty ids string.
     */
    public static void syncPhoneFriends(String[] phones) {
        JavaCallC.OtherThreeFriend_SyncMode(1, 7, phones, "");
    }

    public static void unsyncPhoneFriends(String[] phones) {
        JavaCallC.OtherThreeFriend_SyncMode(2, 7, phones, "");
    }

    public static void syncFacebookFriends(String[] facebooks, String ids) {
        JavaCallC.OtherThreeFriend_SyncMode(1, 9, facebooks, ids);
    }

    public static void unsyncFacebookFriends(String[] facebooks, String ids) {
        JavaCallC.OtherThreeFriend_SyncMode(2, 9, facebooks, ids);
    }

    public static void syncLinkFriends(String[] links, String ids) {
        JavaCallC.OtherThreeFriend_SyncMode(1, 11, links, ids);
    }

    public static void unsyncLinkFriends(String[] links, String ids) {
        JavaCallC.OtherThreeFriend_SyncMode(2, 11, links, ids);
    }

    public final void inviteMobileContacts(String[] mobiles, String[] contents
            , MobileInviteCallback callback) {
        // Returns without calling callback when either array is null or empty.
        if (mobiles == null || mobiles.length == 0 || contents == null || contents.length == 0) {
            return;
        }

        // Also returns without calling callback when no user is logged in, so no request is sent.
        if(!controller.getAccountLoginModule().isLogined()){
            return;
        }

        InviteMobileContactRequest inviteMobileContactRequest = new InviteMobileContactRequest();
        inviteMobileContactRequest.Opcode = 1;
        inviteMobileContactRequest.Count = mobiles.length;
        // Pairs mobiles[i] as UserName with contents[i] as Mobile. contents must be at least as
        // long as mobiles, or the loop throws ArrayIndexOutOfBoundsException; extra contents are
        // ignored.
        MobileContact[] mobileContactList = new MobileContact[mobiles.length];
        for (int i = 0; i < mobiles.length; i++) {
            MobileContact mobileContact = new MobileContact();
            mobileContact.UserName = mobiles[i];
            mobileContact.Mobile = contents[i];
            mobileContactList[i] = mobileContact;
        }
        inviteMobileContactRequest.MobileContactList = mobileContactList;

        // The handle keeps the caller's callback until the response arrives and release() returns
        // it.
        final ResourceHandle resourceHandle = createCallback(callback);
        ApiClient.getInstance().send(ProtocolCommand.inviteMobileContactCommand
                , inviteMobileContactRequest
                , new ApiCallback() {
                    @Override
                    public void onResponse(final int iRet, String msg, int tag, JniResponse jniInviteMCRsp) {
                        Logger.log("link", "inviteMobileContact_iRet:" + iRet);
                        // A null response means the callback is never invoked. Delivery goes
                        // through Task.call on Task.UI_THREAD_EXECUTOR and passes only iRet, with null as the
                        // second argument.
                        if (jniInviteMCRsp != null) {
                            Task.call(new Callable<Object>() {
                                @Override
                                public Object call() throws Exception {
                                    // If either the handle or the released callback is null,
                                    // delivery is skipped.
                                    if (resourceHandle != null) {
                                        MobileInviteCallback callback = resourceHandle.release();
                                        if (callback != null) {
                                            callback.onInviteResult(iRet, null);
                                        }
                                    }
                                    return null;
                                }
                            }, Task.UI_THREAD_EXECUTOR);
                        }

                    }
                });

    }
}
