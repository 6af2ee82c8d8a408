package com.syvitia.im.core.module.contact;

import android.content.ContentValues;
import android.text.TextUtils;

import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.android.im.msg.AddMsg;
import com.syvitia.android.im.msg.UserResultInfo;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.task.TaskCallback;
import com.syvitia.im.core.dao.RequestFriendDao;
import com.syvitia.im.core.dao.SayHelloDao;
import com.syvitia.im.core.dao.model.RequestFriend;
import com.syvitia.im.core.dao.model.SayHello;
import com.syvitia.im.core.eventbus.poster.EventPoster;
import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.listener.contact.ContactListener;
import com.syvitia.im.core.listener.contact.VerifyListener;
import com.syvitia.im.core.module.EntityModule;
import com.syvitia.im.core.module.chat.ChatMsgNotifier;
import com.syvitia.im.core.module.chat.helper.RequestFriendParser;
import com.syvitia.im.core.module.message.ChatLaunchTracker;
import com.syvitia.libstatistics.StatisticsAgent;

import de.greenrobot.dao.internal.SqlUtils;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 加好友请求管理器
 *
 */
public class FriendRequestManager extends EntityModule<ContactListener> {

    /**
     * Handlers waiting for a verify response, keyed by the id sent with the request. An entry is
     * removed only when VerifyResponseTask handles a response that carries its id.
     */
    HashMap<UUID, VerifyListener> pendingVerifies = new HashMap<UUID, VerifyListener>();

    /**
     * 供 VerifyResponseTask 调用
     */
    static void acceptSayHelloFor(FriendRequestManager manager, String username, SayHello sayHelloBean) {
        manager.acceptSayHello(username, null);
    }

    public final void verifyUsers(int iOpcode, String[] arrUserName, String[] arrContent, int[] arrSource,
            String strContent, VerifyListener handler) {
        // Each call gets a fresh id. Its string form goes through JavaCallC and is parsed back
        // with UUID.fromString when the response arrives. With a null handler nothing is stored,
        // so that response reaches no callback.
        UUID requestId = UUID.randomUUID();
        if (handler != null) {
            pendingVerifies.put(requestId, handler);
        }
        JavaCallC.VerifyUser(requestId.toString(), iOpcode, arrUserName, arrContent, arrSource, strContent);
    }

    /**
     * Sends opcode 2, with strContent as the shared message. The per-user content array is a
     * single empty string.
     */
    public final void verifyUsersWithOpcode(String[] arrUserName, String strContent,
            int[] arrSource, VerifyListener handler) {
        for (int i = 0; i <= 0; ++i) {
            if (arrSource[i] <= 0) {
                arrSource[i] = 3;
            }
        }
        verifyUsers(2, arrUserName, new String[]{""}, arrSource, strContent, handler);
    }

    /**
     * Sends opcode 3 with per-user content from arrContent; strContent is null.
     */
    public final void verifyUsersWithScene(String[] arrUserName, String[] arrContent,
            int[] arrSource, VerifyListener handler) {
        for (int i = 0; i <= 0; ++i) {
            if (arrSource[i] <= 0) {
                arrSource[i] = 3;
            }
        }
        verifyUsers(3, arrUserName, arrContent, arrSource, null, handler);
    }


    //--------------------------------------好友请求-------------------------------------------------

    /**
     * 将指定用户的好友请求 opcode 置为 3 并保存
     */
    final void resetRequestOpcodes(String...usernames) {
        WhereCondition inQueryCond = RequestFriendDao.Properties.UserName.in((Object[]) usernames);
        List<RequestFriend> requestFriends = QueryBuilder
                .internalCreate(getRequestFriendDao()).where(inQueryCond).build().list();
        // Only rows returned by the query get opcode 3; no row is created for a name that has
        // none.
        for (RequestFriend requestFriend : requestFriends) {
            requestFriend.setOpcode(3);
        }
        getRequestFriendDao().insertOrReplaceInTx(requestFriends);
    }

    /**
     * 处理收到的好友请求/打招呼消息：存库并通知监听者
     */
    public final void onAddMsg(AddMsg newAddMsg) {

        RequestFriend requestFriend = RequestFriendParser.parseRequestFriend(newAddMsg);

        final int opcode = requestFriend.getOpcode();
        final ChatMsgNotifier notifier = controller.getChatNotifier();
        // Notification choice: opcode 3 always gives type 11. In scene 101, opcodes 2, 5 and 6
        // give 40, and opcode 2 in any other scene gives 10. Any other combination shows nothing.
        if (opcode == 3) {
            notifier.notifyMsgEvent(11, requestFriend.getUserName(), requestFriend.getNickName(), 1);
        } else {
            final int scene = requestFriend.getScene();
            if (scene == 101 && (opcode == 2 || opcode == 5 || opcode == 6)) {
                notifier.notifyMsgEvent(40, requestFriend.getUserName(), requestFriend.getNickName(), 1);
            } else if (opcode == 2 && scene != 101) {
                notifier.notifyMsgEvent(10, requestFriend.getUserName(), requestFriend.getNickName(), 1);
            } else if (opcode == 3) {
                notifier.notifyMsgEvent(11, requestFriend.getUserName(), requestFriend.getNickName(), 1);
            }
        }

        if (requestFriend.getScene() == 115) {
            StatisticsAgent.getInstance().onEvent("03001000");
        }

        // Scene 101 is handled as a SayHello, and every other scene as a RequestFriend.
        if (requestFriend.getScene() == 101) {
            final SayHello hello = toSayHello(requestFriend);
            // A newly received greeting always starts unread.
            hello.setUnRead(true);
            // With opcode 3, acceptSayHello updates the greeting found by getSayHello. When none
            // is found it stores this one with opcode 3. The user's request rows are set to opcode
            // 3 afterwards.
            if (requestFriend.getOpcode() == 3) {
                String username = requestFriend.getUserName();
                acceptSayHello(username, hello);
                resetRequestOpcodes(username);
            } else {
                getSayHelloDao().insertOrReplace(hello);
                CoreManager2.getInstance().onRequestFriendChanged();

                EventPoster.postSayHelloChanged();
                submitTask(new TaskCallback() {
                    @Override
                    public void execute(CallbackTarget callback) throws Exception {
                        ((ContactListener) callback).onSayHelloReceived(hello);
                    }
                });
            }

        } else {
            // Here the request rows are reset before acceptSayHello. The SayHello handed over
            // comes from toSayHello, so it carries scene 101 even though this request does not.
            if (requestFriend.getOpcode() == 3) {
                String username = requestFriend.getUserName();
                resetRequestOpcodes(username);
                acceptSayHello(username, toSayHello(requestFriend));
            } else {
                // When a row comes back for this user, its unread flag is carried over. The flag
                // is forced to true if that row had opcode 3 and the user is not a friend.
                RequestFriend localRequestFriend = (RequestFriend) getRequestFriendDao().load(requestFriend.getUserName());
                if (localRequestFriend != null) {
                    requestFriend.setUnRead(localRequestFriend.getUnRead());
                    if (localRequestFriend.getOpcode() == 3 && !controller.getFriendModule().hasFriend(localRequestFriend.getUserName())) {
                        requestFriend.setUnRead(true);
                    }
                }
                getRequestFriendDao().insertOrReplaceInTx(Arrays.asList(requestFriend), true);
                controller.onRequestFriendChanged();

                EventPoster.postRequestFriendChanged();
                submitTask(new TaskCallback() {
                    @Override
                    public void execute(CallbackTarget callback) throws Exception {
                        ((ContactListener) callback).onRequestFriendReceived(requestFriend);
                    }
                });
            }
        }
    }

    public final RequestFriendDao getRequestFriendDao() {
        return controller.getDbManager()
                .getUserDaoSession().requestFriendDao;
    }

    public final List<RequestFriend> getRequestFriendList() {
        WhereCondition inQueryCond = RequestFriendDao.Properties.Scene.notEq(101);
        return QueryBuilder
                .internalCreate(getRequestFriendDao()).where(inQueryCond).orderDesc(RequestFriendDao.Properties.CreateTime).build().list();
    }

    public final RequestFriend getRequestFriendByUser(String username) {
        WhereCondition inQueryCond = RequestFriendDao.Properties.UserName.eq(username);
        return (RequestFriend) QueryBuilder
                .internalCreate(getRequestFriendDao()).where(inQueryCond).build().unique();
    }

    public final void deleteRequestFriends(String[] usernames) {
        getRequestFriendDao().deleteByKeyInTx(usernames);
    }

    public final SayHelloDao getSayHelloDao() {
        return controller.getDbManager()
                .getUserDaoSession().sayHelloDao;
    }

    public final long countUnreadSayHello() {
        WhereCondition sceneCondition = SayHelloDao.Properties.Scene.eq(101);
        WhereCondition opcodeCondition = SayHelloDao.Properties.Opcode.notEq(3);
        WhereCondition unreadCondition = SayHelloDao.Properties.UnRead.eq(1);
        return QueryBuilder
                .internalCreate(getSayHelloDao()).where(sceneCondition,opcodeCondition,unreadCondition).buildCount().count();
    }


    /**
     * Builds a new SayHello from the request. Scene is always 101 whatever the request's scene,
     * and unread is not set here, so the caller must set it.
     */
    private static final SayHello toSayHello(RequestFriend requestFriend) {
        SayHello sayHello = new SayHello();
        sayHello.setUserName(requestFriend.getUserName());
        sayHello.setNickName(requestFriend.getNickName());
        sayHello.setSex(requestFriend.getSex());
        sayHello.setPcSignature(requestFriend.getPcSignature());
        sayHello.setRelationship(requestFriend.getRelationship());
        sayHello.setHeadimgbig(requestFriend.getHeadimgbig());
        sayHello.setPcCity(requestFriend.getPcCity());
        sayHello.setPcCountry(requestFriend.getPcCountry());
        sayHello.setPcProvince(requestFriend.getPcProvince());
        sayHello.setPcSmallImgUrl(requestFriend.getPcSmallImgUrl());
        sayHello.setTicket(requestFriend.getTicket());
        sayHello.setScene(101);
        sayHello.setOpcode(requestFriend.getOpcode());
        sayHello.setContent(requestFriend.getContent());
        sayHello.setBirthYear(requestFriend.getBirthYear());
        sayHello.setBirthMonth(requestFriend.getBirthMonth());
        sayHello.setBirthDay(requestFriend.getBirthDay());
        sayHello.setCreateTime(requestFriend.getCreateTime());

        return sayHello;
    }

    /**
     * May return null; acceptSayHello then falls back to the bean its caller passed.
     */
    public final SayHello getSayHello(String username) {
        WhereCondition sceneCondition = SayHelloDao.Properties.Scene.eq(101);
        WhereCondition opcodeCondition = SayHelloDao.Properties.Opcode.notEq(3);
        WhereCondition usernameCondition = SayHelloDao.Properties.UserName.eq(username);
        return (SayHello) QueryBuilder
                .internalCreate(getSayHelloDao()).where(usernameCondition,sceneCondition,opcodeCondition).orderDesc(SayHelloDao.Properties.Id).limit(1).build().unique();
    }

    /**
     * A null or empty name sends nothing, so the callback is never called. Otherwise this sends
     * opcode 3 with source 101 for that one user.
     */
    public final void verifyUser(String userName, String message, VerifyListener callback) {
        if (!TextUtils.isEmpty(userName)) {
            verifyUsers(3, new String[]{userName}, new String[]{message}, new int[]{101}, null, callback);
        }
    }

    /**
     * For any non-empty name, listeners get onSayHelloAccepted, even when no row was found and
     * sayHelloBean was null, so that nothing was stored.
     */
    private void acceptSayHello(final String username, SayHello sayHelloBean) {
        boolean result = true;
        if (!TextUtils.isEmpty(username)) {
            if (!TextUtils.isEmpty(username)) {
                SayHello sayHello = getSayHello(username);
                if (sayHello != null) {
                    sayHello.setOpcode(3);
                    getSayHelloDao().insertOrReplace(sayHello);

                    // 删除同一用户的其余打招呼记录
                    WhereCondition idCondition = SayHelloDao.Properties.Id.notEq(sayHello.getId());
                    WhereCondition usernameCondition = SayHelloDao.Properties.UserName.eq(username);
                    QueryBuilder
                            .internalCreate(getSayHelloDao()).where(usernameCondition, idCondition).buildDelete().executeDeleteWithoutDetachingEntities();
                } else {
                    result = false;
                }
            }

            if (result == false) {
                if (sayHelloBean != null) {
                    sayHelloBean.setOpcode(3);
                    getSayHelloDao().insertOrReplace(sayHelloBean);
                }
            }
            submitTask(new TaskCallback() {
                @Override
                public void execute(CallbackTarget callback) throws Exception {
                    ((ContactListener) callback).onSayHelloAccepted(username);
                }
            });
        }
    }

    /**
     * Returns the iRet of the first entry whose strUserName equals userName, skipping null
     * entries. Returns -1 when nothing matches, when either argument is null, or when the list is
     * empty. An entry whose own iRet is -1 reads the same as no match.
     */
    public static int findResultCode(String userName,ArrayList<UserResultInfo> userResultList) {
        if (userName != null && userResultList != null && userResultList.size() > 0) {
            for (UserResultInfo usrInfo : userResultList) {
                if (usrInfo == null) {
                    continue;
                }
                if (userName.equals(usrInfo.strUserName)) {
                    return usrInfo.iRet;
                }
            }
        }
        return -1;
    }

    /**
     * Collects names whose iRet is 0, skipping null entries. Returns null, not an empty list, when
     * the input is null or empty. A non-empty input with no successes gives an empty list.
     */
    public static ArrayList<String> getSuccessUserNames(ArrayList<UserResultInfo> userResultList) {
        ArrayList<String> successUsers = null;
        if (userResultList != null && userResultList.size() > 0) {
            int nSize = userResultList.size();
            successUsers = new ArrayList<String>(nSize);
            for (UserResultInfo usrInfo : userResultList) {
                if (usrInfo == null) {
                    continue;
                }
                if (usrInfo.iRet == 0) {
                    successUsers.add(usrInfo.strUserName);
                }
            }
        }
        return successUsers;
    }

    public final long countUnreadRequests() {
        // Any exception from reaching or querying the database yields 0, so callers cannot tell a
        // failure from having no rows.
        long result = 0l;
        try {
            RequestFriendDao requestFriendDao = controller.getDbManager()
                    .getUserDaoSession().requestFriendDao;
            result = QueryBuilder.internalCreate(requestFriendDao).where(RequestFriendDao.Properties.UnRead.eq(true)).buildCount().count();
        } catch (Exception e) {
        }
        return result;
    }

    public final long countPendingRequests() {
        // As in countUnreadRequests, any exception yields 0.
        long result = 0l;
        try {
            RequestFriendDao requestFriendDao = controller.getDbManager()
                    .getUserDaoSession().requestFriendDao;
            result = QueryBuilder.internalCreate(requestFriendDao).where(RequestFriendDao.Properties.Opcode.notEq(3)).buildCount().count();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 清除好友请求未读标识
     */
    public final void clearRequestFriendUnread(){
        // Clears the flag on every row of the table in one raw SQL update, not just for selected
        // users.
        controller.getDbManager()
                .getUserDaoSession().requestFriendDao.executeSql(
                "update "+RequestFriendDao.TABLENAME+" set "
                +RequestFriendDao.Properties.UnRead.columnName+" = 0");
    }

    /**
     * 清除打招呼未读标识
     */
    public final void clearSayHelloUnread(){
        controller.getDbManager()
                .getUserDaoSession().sayHelloDao.getDatabase().execSQL("update "+SayHelloDao.TABLENAME+" set "
                +SayHelloDao.Properties.UnRead.columnName+" = 0");
    }

    /**
     * 清除指定用户的好友请求未读标识
     */
    public final void clearUnreadForUsers(List<String> usernameList){
        // The where clause is the UserName column plus " IN (...)" with one placeholder per name;
        // for example, three names give " IN (?,?,?)". A null list throws NullPointerException.
        RequestFriendDao dao = controller.getDbManager().
                getUserDaoSession().requestFriendDao;
        ContentValues values = new ContentValues();
        values.put(RequestFriendDao.Properties.UnRead.columnName, false);
        StringBuilder where = new StringBuilder();
        where.append(" IN (");
        SqlUtils.appendPlaceholders(where, usernameList.size()).append(')');
        String[] usernameArray = usernameList.toArray(new String[usernameList.size()]);
        dao.update4(values, RequestFriendDao.Properties.UserName.columnName + where.toString(), usernameArray);
    }

    /**
     * Wraps a caller's VerifyListener. On success it records the sent greeting locally, then it
     * always forwards the result.
     */
    public final class VerifyResultCallback implements VerifyListener {
        private VerifyListener listener;

        private String mUserName;

        private String content;

        private int opcode;

        public VerifyResultCallback(VerifyListener listener, String userName, String content, int opcode) {
            super();
            this.listener = listener;
            this.mUserName = userName;
            this.content = content;
            this.opcode = opcode;
        }

        @Override
        public void onVerifyResult(int nRetCode, final ArrayList<UserResultInfo> userResultList) {
            if (nRetCode == 0) {
                final SayHello bean = new SayHello();
                bean.setUserName(mUserName);
                // Stored with scene 1000101 rather than the 101 that toSayHello gives to received
                // greetings.
                bean.setScene(1000101);
                bean.setOpcode(opcode);
                bean.setContent(content);

                getSayHelloDao().insert(bean);
                CoreManager2.getInstance().onSayHelloChanged();

                ChatLaunchTracker.trackChatDaily();
            }

            // The wrapped listener is optional, and it gets failures as well as successes.
            if (listener != null) {
                listener.onVerifyResult(nRetCode, userResultList);
            }
        }
    }
}
