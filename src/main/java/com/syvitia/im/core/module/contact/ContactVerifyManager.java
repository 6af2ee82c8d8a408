/*
 * Handles contact verification: sending verify requests to the native layer and storing incoming
 * friend requests. Each verifyUser call registers its callback under a random UUID in
 * pendingCallbacks and sends that UUID's string to JavaCallC. VerifyUserResponseTask later uses
 * the same string to find and run the callback. Incoming AddMsg messages are parsed into
 * RequestFriend records. Scene 101 records are kept as SayHello rows and all other scenes as
 * RequestFriend rows; opcode 3 marks the existing rows with opcode 3 instead of saving a new
 * request. Listeners of the CachedModule are told about changes through EntityBatchTask runs.
 */
package com.syvitia.im.core.module.contact;

import android.text.TextUtils;

import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.android.im.msg.AddMsg;
import com.syvitia.android.im.msg.UserResultInfo;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.RequestFriendDao;
import com.syvitia.im.core.dao.SayHelloDao;
import com.syvitia.im.core.dao.model.RequestFriend;
import com.syvitia.im.core.dao.model.SayHello;
import com.syvitia.im.core.eventbus.redot.RedotManager;
import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.module.chat.ChatMsgNotifier;
import com.syvitia.im.core.module.chat.helper.RequestFriendParser;
import com.syvitia.im.core.module.linkmessenger.LinkMessengerLaunch;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.contact.ContactListener2;
import com.syvitia.im.core.storage.contact.UserSearchCallback;
import com.syvitia.im.core.task.EntityBatchTask;
import com.syvitia.libstatistics.StatisticsAgent;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class ContactVerifyManager extends CachedModule<ContactListener2> {
    /**
     * Keys are the UUIDs whose string form goes to JavaCallC.VerifyUser. VerifyUserResponseTask
     * removes an entry when the matching response is handled.
     */
    HashMap<UUID, UserSearchCallback> pendingCallbacks = new HashMap<>();

    /**
     * 验证后的回调上来
     */
    public final void verifyUser(int iOpCode, String[] pUser
            , String[] pNickName, int[] pScene, String strContent
            , final UserSearchCallback listener) {
        // A new UUID on every call ties the native response to this listener. A null listener is
        // not stored, but the UUID is still sent, so the response task finds no entry and skips
        // the callback.
        UUID uuid = UUID.randomUUID();
        if (listener != null) {
            pendingCallbacks.put(uuid, listener);
        }
        JavaCallC.VerifyUser(uuid.toString(), iOpCode, pUser, pNickName, pScene, strContent);
    }

    public final void sendAddRequest(String[] toUserNames, String content, int[] sceneIds, final UserSearchCallback listener) {
        // The body runs once and checks only sceneIds[0]. A first scene id of 0 or below becomes 3
        // in the caller's own array. sceneIds must be non-null and non-empty, or indexing throws.
        for (int i = 0; i <= 0; i++) {
            if (sceneIds[0] <= 0) {
                sceneIds[0] = 3;
            }
        }
        // Sends opcode 2 with a one-element nickname array holding an empty string.
        verifyUser(2, toUserNames, new String[]{""}, sceneIds, content, listener);
    }

    public final void acceptVerifyUsers(String[] verifyUsernames, String[] verifyUserReq
            , int[] verifyUserScenes, final UserSearchCallback listener) {
        // Same defaulting as sendAddRequest: only verifyUserScenes[0] is checked, and a value of 0
        // or below becomes 3 in place.
        for (int i = 0; i <= 0; i++) {
            if (verifyUserScenes[0] <= 0) {
                verifyUserScenes[0] = 3;
            }
        }
        // Sends opcode 3 with the request strings in the nickname slot and no content.
        verifyUser(3, verifyUsernames, verifyUserReq, verifyUserScenes, null, listener);
    }

    /**
     * Request rows are not removed: each matching row is set to opcode 3 and written back in one
     * transaction. Names with no row are skipped. Possible-friend rows keyed by the same names are
     * then deleted.
     */
    final void deleteRequestFriends(String... userNames) {
        WhereCondition criteria = RequestFriendDao.Properties.UserName.in((Object[]) userNames);
        List<RequestFriend> llist = QueryBuilder.internalCreate(getRequestFriendDao()).where(criteria).build().list();
        for (RequestFriend rf : llist) {
            rf.setOpcode(3);
        }
        getRequestFriendDao().insertOrReplaceInTx(llist);
        core.getDbManager().getUserDaoSession().possibleFriendDao.deleteByKeyInTx(userNames);
    }

    /**
     * Works in two independent stages: it first picks a notification from opcode and scene, then
     * stores or marks records. The parsed request must have a non-null opcode and scene, since
     * both are unboxed.
     */
    public final void handleAddMsg(AddMsg pMsg) {
        final RequestFriend requestFriend = RequestFriendParser.parseRequestFriend(pMsg);

        ChatMsgNotifier chatMsgNotifier = core.getChatMsgNotifier();
        int opCode = requestFriend.getOpcode();
        // Opcode 3 gives event 11 for any scene. Examples: scene 101 with opcode 5 gives event 40;
        // scene 7 with opcode 2 gives event 10; scene 7 with opcode 5 gives no event.
        if (opCode == 3) {
            chatMsgNotifier.notifyMsgEvent(11
                    , requestFriend.getUserName(), requestFriend.getNickName(), 1);
        } else {
            int scene = requestFriend.getScene();
            if (scene == 101
                    && (opCode == 2 || opCode == 5 || opCode == 6)) {
                chatMsgNotifier.notifyMsgEvent(40
                        , requestFriend.getUserName(), requestFriend.getNickName(), 1);
            } else if (opCode == 2 && (scene != 101)) {
                chatMsgNotifier.notifyMsgEvent(10
                        , requestFriend.getUserName(), requestFriend.getNickName(), 1);
            } else if (opCode == 3) {
                chatMsgNotifier.notifyMsgEvent(11
                        , requestFriend.getUserName(), requestFriend.getNickName(), 1);
            }
        }

        // Scene 115 also records a statistics event, separately from the storage branches below.
        if (requestFriend.getScene().intValue() == 115) {
            StatisticsAgent.getInstance().onEvent("03001000");
        }

        // 场景 101 的请求按打招呼处理
        if (requestFriend.getScene().intValue() == 101) {
            // Built before the branch so the delete path can pass it as the fallback row to
            // deleteSayHello.
            SayHello sayHello = toSayHello(requestFriend);
            //如果是删除好友则不保存打招呼
            if (requestFriend.getOpcode().intValue() == 3) {
                String userName = requestFriend.getUserName();
                // Marks the user's say-hello row with opcode 3, or stores this one marked if none
                // exists. It then marks the user's request rows too.
                deleteSayHello(userName, sayHello);
                deleteRequestFriends(userName);
            } else {
                // Order: store the row, tell the provider, raise the hello red-dot count, then
                // notify listeners through SayHelloTask.
                getSayHelloDao().insertOrReplace(sayHello);
                ImCoreProvider.getInstance().onContactRequestAdded();
                RedotManager.increaseHelloCount();
                runTask(new SayHelloTask(this, sayHello));
            }
        } else {
            if (requestFriend.getOpcode().intValue() == 3) {
                //删除好友申请
                String userName = requestFriend.getUserName();
                // Has the same effect as the scene 101 delete path, with the two steps in the
                // opposite order.
                deleteRequestFriends(userName);
                SayHello sayHello = toSayHello(requestFriend);
                deleteSayHello(userName, sayHello);
            } else {
                // 好友申请
                RequestFriend orginal = (RequestFriend) getRequestFriendDao().load(requestFriend.getUserName());
                if (orginal != null) {
                    requestFriend.setUnRead(orginal.getUnRead());
                    // 如果是被删除状态，有新的申请就会变为未读状态
                    if(orginal.getOpcode().intValue() == 3) {
                        // Example: the old row has opcode 3 and unread false. If the sender is not
                        // in the friend list, the new row becomes unread. If the sender is a
                        // friend, it stays read. With no old row, the parser's unread value is
                        // kept.
                        if(!core.getFriendModule().hasFriend(orginal.getUserName())){
                            requestFriend.setUnRead(true);
                        }
                    }
                }
                // Replaces any existing row for the user, then notifies core, posts the red dot
                // and calls onFriendRequest on the listeners.
                getRequestFriendDao().insertOrReplace(requestFriend);
                core.onContactRequestAdded();
                RedotManager.postFriendRequestRed();
                runTask(new EntityBatchTask() {
                    @Override
                    public final void processEntity(Callback l) throws Exception {
                        ((ContactListener2) l).onFriendRequest(requestFriend);
                    }
                });
            }
        }
    }

    public final RequestFriendDao getRequestFriendDao() {
        return core.getDbManager().getUserDaoSession().requestFriendDao;
    }

    /**
     * Counts rows whose UnRead is true. If the query throws, the exception is swallowed and 0 is
     * returned.
     */
    public final long countUnreadRequests() {
        long count = 0L;
        try {
            count = QueryBuilder.internalCreate(
                    core.getDbManager().getUserDaoSession().requestFriendDao
                    )
                    .where(RequestFriendDao.Properties.UnRead.eq(true))
                    .buildCount()
                    .count();
        } catch (Exception e) {
        }
        return count;
    }

    /**
     * Returns every request whose scene is not 101, newest CreateTime first. Scene 101 entries are
     * served from the SayHello table instead.
     */
    public final List<RequestFriend> listSceneFriendRequests() {
        WhereCondition criteria = RequestFriendDao.Properties.Scene.notEq(101);
        return QueryBuilder.internalCreate(getRequestFriendDao()
        )
                .where(criteria)
                .orderDesc(RequestFriendDao.Properties.CreateTime)
                .build()
                .list();
    }

    public final RequestFriend getRequestFriend(String userName) {
        WhereCondition criteria = RequestFriendDao.Properties.UserName.eq(userName);
        // unique() returns null when no row matches and throws if more than one does.
        return (RequestFriend) QueryBuilder.internalCreate(
                getRequestFriendDao()
                )
                .where(criteria)
                .build()
                .unique();
    }

    public final SayHelloDao getSayHelloDao() {
        return core.getDbManager().getUserDaoSession().sayHelloDao;
    }

    /**
     * Copies the request's profile and message fields. The scene is always 101, whatever the
     * source scene was. The id is not copied.
     */
    private static final SayHello toSayHello(RequestFriend pRequestFriend) {
        SayHello sayHello = new SayHello();
        sayHello.setUserName(pRequestFriend.getUserName());
        sayHello.setNickName(pRequestFriend.getNickName());
        sayHello.setSex(pRequestFriend.getSex());
        sayHello.setPcSignature(pRequestFriend.getPcSignature());
        sayHello.setRelationship(pRequestFriend.getRelationship());
        sayHello.setHeadimgbig(pRequestFriend.getHeadimgbig());
        sayHello.setPcCity(pRequestFriend.getPcCity());
        sayHello.setPcCountry(pRequestFriend.getPcCountry());
        sayHello.setPcProvince(pRequestFriend.getPcProvince());
        sayHello.setPcSmallImgUrl(pRequestFriend.getPcSmallImgUrl());
        sayHello.setTicket(pRequestFriend.getTicket());
        sayHello.setScene(101);
        sayHello.setOpcode(pRequestFriend.getOpcode());
        sayHello.setContent(pRequestFriend.getContent());

        sayHello.setBirthYear(pRequestFriend.getBirthYear());
        sayHello.setBirthMonth(pRequestFriend.getBirthMonth());
        sayHello.setBirthDay(pRequestFriend.getBirthDay());
        sayHello.setCreateTime(pRequestFriend.getCreateTime());
        return sayHello;
    }

    /**
     * Finds the user's newest row by Id that has scene 101 and an opcode other than 3, or null.
     * limit(1) keeps unique() from throwing when the user has several such rows.
     */
    public final SayHello getSayHello(String userName) {
        WhereCondition criteria1 = SayHelloDao.Properties.Scene.eq(101);
        WhereCondition criteria2 = SayHelloDao.Properties.Opcode.notEq(3);
        WhereCondition criteria3 = SayHelloDao.Properties.UserName.eq(userName);
        final SayHello sayHello =
                (SayHello) QueryBuilder.internalCreate(
                        getSayHelloDao()
                        )
                        .where(criteria3, criteria1, criteria2)
                        .orderDesc(SayHelloDao.Properties.Id)
                        .limit(1)
                        .build()
                        .unique();

        return sayHello;
    }

    public final void verifyUserWithContent(String userName, String msg, UserSearchCallback callback) {
        // A null or empty user name sends nothing, so the callback is never invoked.
        if (!TextUtils.isEmpty(userName)) {
            verifyUser(3, new String[]{userName}, new String[]{msg}
                    , new int[]{101}, null, callback);
        }
    }

    /**
     * If a live say-hello row exists, it is set to opcode 3 and all other rows for the user are
     * deleted, leaving one marked row. Otherwise tempSayHello, if given, is saved with opcode 3.
     * onRequestDone fires for any non-empty name, even when nothing changed.
     */
    void deleteSayHello(final String userName, SayHello tempSayHello) {
        boolean hasDelSayHello = false;
        if (!TextUtils.isEmpty(userName)) {
            SayHello sayHello = null;
            if (!TextUtils.isEmpty(userName)) {
                sayHello = getSayHello(userName);
                if (sayHello != null) {
                    hasDelSayHello = true;
                    sayHello.setOpcode(3);
                    getSayHelloDao().insertOrReplace(sayHello);
                    // The delete keys only on user name and "not this Id". It therefore also
                    // removes the user's rows of other scenes, such as the 1000101 rows written by
                    // VerifyUserCallbackWrapper.
                    WhereCondition criteria1 = SayHelloDao.Properties.Id.notEq(sayHello.getId());
                    WhereCondition criteria2 = SayHelloDao.Properties.UserName.eq(userName);
                    QueryBuilder.internalCreate(getSayHelloDao()
                    )
                            .where(criteria2, criteria1)
                            .buildDelete()
                            .executeDeleteWithoutDetachingEntities();
                }
            }
            // VerifyUserResponseTask passes null here, so its calls write nothing when no live row
            // exists.
            if (!hasDelSayHello && tempSayHello != null) {
                tempSayHello.setOpcode(3);
                getSayHelloDao().insertOrReplace(tempSayHello);
            }
            runTask(new EntityBatchTask() {
                @Override
                public final void processEntity(Callback l) throws Exception {
                    ((ContactListener2) l).onRequestDone(userName);
                }
            });
        }
    }

    /**
     * Returns iRet of the first non-null entry whose strUserName equals userName. It returns -1
     * when the name or list is null, the list is empty, or nothing matches.
     */
    public static int findResultCode(String userName, ArrayList<UserResultInfo> userResultList) {
        if (userName != null && userResultList != null && userResultList.size() > 0) {
            for (UserResultInfo resultInfo : userResultList) {
                if (resultInfo != null && userName.equals(resultInfo.strUserName)) {
                    return resultInfo.iRet;
                }
            }
        }
        return -1;
    }

    /**
     * Returns null, not an empty list, for a null or empty input. Otherwise it returns the names
     * with iRet 0, which may be an empty list. Null entries are skipped.
     */
    public static ArrayList<String> getSuccessUserNames(ArrayList<UserResultInfo> userResultList) {
        ArrayList<String> usernames = null;
        if (userResultList != null && userResultList.size() > 0) {
            usernames = new ArrayList<>(userResultList.size());
            for (UserResultInfo resultInfo : userResultList) {
                if (resultInfo != null && resultInfo.iRet == 0) {
                    usernames.add(resultInfo.strUserName);
                }
            }
        }
        return usernames;
    }

    /**
     * Inner class so it can write through the enclosing manager's SayHello DAO before passing the
     * result on unchanged.
     */
    public final class VerifyUserCallbackWrapper implements UserSearchCallback {
        private UserSearchCallback callback;
        /**
         * 对方id
         */
        private String mUserName;
        private String content;
        private int opcode;

        public VerifyUserCallbackWrapper(UserSearchCallback sc, String userName, String content
                , int opcode) {
            callback = sc;
            mUserName = userName;
            this.content = content;
            this.opcode = opcode;
        }

        @Override
        public final void onUserSearchResult(int errorCode
                , ArrayList<UserResultInfo> userResultList) {
            // Only errorCode 0 records the sent greeting. The wrapped callback is called for every
            // error code.
            if (errorCode == 0) {
                SayHello sayHello = new SayHello();
                sayHello.setUserName(mUserName);
                sayHello.setScene(1000101);
                sayHello.setOpcode(opcode);
                sayHello.setContent(content);
                // Uses plain insert, so each successful send adds a new row with scene 1000101.
                getSayHelloDao().insert(sayHello);
                ImCoreProvider.getInstance().onSayHelloSent();
                LinkMessengerLaunch.trackChatLaunch();
            }
            if (callback != null) {
                callback.onUserSearchResult(errorCode, userResultList);
            }
        }

    }
}
