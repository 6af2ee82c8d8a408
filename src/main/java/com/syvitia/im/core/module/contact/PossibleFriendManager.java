package com.syvitia.im.core.module.contact;

import android.content.ContentValues;

import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.android.im.msg.PossibleFriendInfo;
import com.syvitia.android.im.msg.SyncFriendResponse;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.im.core.ImCore;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.api.DetailedResultCallback;
import com.syvitia.im.core.api.model.base.JniResponse;
import com.syvitia.im.core.dao.PossibleFriendDao;
import com.syvitia.im.core.dao.RequestFriendDao;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.PossibleFriend;
import com.syvitia.im.core.dao.model.RequestFriend;
import com.syvitia.im.core.eventbus.redot.RedotManager;
import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.module.chat.ChatMsgNotifier;
import com.syvitia.im.core.module.listener.Subscription;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.CallbackBase;
import com.syvitia.im.core.storage.contact.ContactLoadCallback;
import com.syvitia.im.core.task.EntityBatchTask;
import com.syvitia.utils.AppLogger;

import de.greenrobot.dao.internal.SqlUtils;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import bolts.Task;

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

    public static final class ContactNotifyTask extends EntityBatchTask {
        final int errCode;
        final String errMsg;
        final PossibleFriendManager manager;

        public ContactNotifyTask(final PossibleFriendManager manager, final int errCode, final String errMsg) {
            this.manager = manager;
            this.errCode = errCode;
            this.errMsg = errMsg;
        }

        @Override
        public final void processEntity(Callback callback) throws Exception {
            final ContactLoadCallback contactCallback = (ContactLoadCallback) callback;
            if (0 == errCode) {
                contactCallback.onContactNotify();
            } else {
                contactCallback.onContactNotifyResult(errCode, errMsg);
            }
        }
    }

    public static final class SyncFriendResponseHandler implements Callable {
        final PossibleFriendManager manager;
        final SyncFriendResponse response;

        public SyncFriendResponseHandler(final PossibleFriendManager manager, final SyncFriendResponse response) {
            this.manager = manager;
            this.response = response;
        }

        @Override
        public final Object call() throws Exception {
            AppLogger.debugLink("N2A_SyncFriend nRetCode:" + response.nRetCode);
            AppLogger.debugLink("N2A_SyncFriend getErrMsg:" + response.getErrMsg());
            if (response.nRetCode != 0) {
                return false;
            }
            ChatMsg chatMsg = new ChatMsg();
            ArrayList<PossibleFriend> possibleFriends = new ArrayList<PossibleFriend>();
            ArrayList<String> fbNickNames = new ArrayList<String>();
            ArrayList<String> teleNickNames = new ArrayList<String>();
            ArrayList<String> vkNickNames = new ArrayList<String>();
            ImCore imCore = ImCoreProvider.getInstance();
            for (PossibleFriendInfo possibleFriend : response.possibleFriendList) {
                RequestFriend reqFriend = imCore.getContactRequestModule().getRequestFriend(possibleFriend.getUserName());
                Friend friend = imCore.getContactModule().loadFriendFromDb(possibleFriend.getUserName());
                if (reqFriend == null && friend == null) {
                    PossibleFriend friendItem = new PossibleFriend();
                    friendItem.setUserName(possibleFriend.getUserName());
                    friendItem.setNickName(possibleFriend.getNickName());
                    friendItem.setPyInitial(possibleFriend.getPYInitial());
                    friendItem.setQuanPin(possibleFriend.getQuanPin());
                    friendItem.setSex(possibleFriend.getSex());
                    friendItem.setNeedVerify(possibleFriend.getNeedVerify());
                    friendItem.setContactType(possibleFriend.getContactType());
                    friendItem.setAddTime(System.currentTimeMillis());
                    friendItem.setPcSmallImgUrl(possibleFriend.pcHeadImgUrl);
                    friendItem.setIFlag(possibleFriend.iFlag);

                    if (7 == possibleFriend.getContactType()) {
                        teleNickNames.add(possibleFriend.getNickName());
                        String gsmAddText = manager.mContext.getString(R.string.msgCenter_txt_Telephone_Friend_1, possibleFriend.getNickName());
                        chatMsg.setContent(gsmAddText);
                        PossibleFriend oldFriend = manager.findPossibleFriend(friendItem.getUserName(), friendItem.getContactType());
                        if(possibleFriend.iFlag == 2){ //标志位为2 的，不显示未读状态
                            friendItem.setUnRead(false);
                        } else if (oldFriend == null) {
                            friendItem.setUnRead(true);
                        } else {
                            friendItem.setUnRead(oldFriend.getUnRead());
                        }

                    } else if (11 == possibleFriend.getContactType()) {
                        vkNickNames.add(possibleFriend.getNickName());
                        String gsmAddText = manager.mContext.getString(R.string.vk_enter_link, possibleFriend.getNickName());
                        chatMsg.setContent(gsmAddText);
                        PossibleFriend oldFriend = manager.findPossibleFriend(friendItem.getUserName(), friendItem.getContactType());
                        if (oldFriend == null) {
                            friendItem.setUnRead(true);
                        } else {
                            friendItem.setUnRead(oldFriend.getUnRead());
                        }

                    } else if (9 == possibleFriend.getContactType()) {
                        fbNickNames.add(possibleFriend.getNickName());
                        String gsmAddText = manager.mContext.getString(R.string.msgCenter_txt_FaceBook_Friend_1, possibleFriend.getNickName());
                        chatMsg.setContent(gsmAddText);
                        PossibleFriend oldFriend = manager.findPossibleFriend(friendItem.getUserName(), friendItem.getContactType());
                        if (oldFriend == null) {
                            friendItem.setUnRead(true);
                        } else {
                            friendItem.setUnRead(oldFriend.getUnRead());
                        }
                    }
                    friendItem.setPcThirdID(possibleFriend.getThirdID());
                    possibleFriends.add(friendItem);
                }
            }

            if (possibleFriends.size() > 0) {
                chatMsg.setMsgType(10000);
                chatMsg.setChatFriend("New Friends");
                chatMsg.setClientMsgID(String.valueOf(System.currentTimeMillis()));
                chatMsg.setStatus(4);
                chatMsg.setTimeStamp(System.currentTimeMillis() / 1000);
                chatMsg.newCount = possibleFriends.size();
            
                imCore.getChatRoomModule();
            
                ArrayList<PossibleFriend> phoneFriendList = new ArrayList<PossibleFriend>();
                ArrayList<PossibleFriend> vkFriendList = new ArrayList<PossibleFriend>();
                String nickName = null;
                if (!possibleFriends.isEmpty()) {
                    String clientMsgId = null;
                    String chatFriend = null;
                    for (PossibleFriend possibleFriend : possibleFriends) {
                        if (possibleFriend.getContactType() == 7) {
                            phoneFriendList.add(possibleFriend);
                            clientMsgId = possibleFriend.getPcThirdID();
                        } else if (possibleFriend.getContactType() == 11) {
                            vkFriendList.add(possibleFriend);
                        }
                        chatFriend = possibleFriend.getUserName();
                        nickName = possibleFriend.getNickName();
                    }
                
                    ChatMsgNotifier msgNotifier = manager.core.getChatGroupModule();
                    if (!phoneFriendList.isEmpty()) {
                        msgNotifier.notifyMsgEvent(21, clientMsgId, nickName, phoneFriendList.size());
                    }
                    if (!vkFriendList.isEmpty()) {
                        msgNotifier.notifyMsgEvent(20, chatFriend, nickName, vkFriendList.size());
                    }
                }
            }
        
            if (!fbNickNames.isEmpty() || !teleNickNames.isEmpty() || !vkNickNames.isEmpty()) {
                manager.core.getSystemCoreModule().getUserDaoSession().possibleFriendDao.insertOrReplaceInTx(possibleFriends);
                manager.core.getEventBusModule();
                RedotManager.postFriendCommand();
                manager.notifyFriendResult(2, response.nRetCode, response.getErrMsg(), -1, -1);
            }
        
            return false;
        }
    }

    public static final class InviteContactCallback implements DetailedResultCallback {
        final PossibleFriendManager manager;
        final Subscription subscription;
    
        public InviteContactCallback(final PossibleFriendManager manager, Subscription subscription) {
            this.manager = manager;
            this.subscription = subscription;
        }

        @Override
        public final void onDetailedResult(final int errCode, final String errMsg, final int resultCode, final JniResponse resultData) {
            AppLogger.logDebug("link", "inviteMobileContact_iRet:" + errCode);
            if (resultData != null) {
                Task.call(new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        if (subscription != null) {
                            CallbackBase callback = subscription.release();
                            if (callback != null) {
                                callback.onResult(errCode, null);
                            }
                        }
                        return null;
                    }
           
                }, Task.UI_THREAD_EXECUTOR);
            }
        }
    }

}
