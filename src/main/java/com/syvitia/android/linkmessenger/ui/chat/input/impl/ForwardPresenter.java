/*
 * Backs a forward screen. It lists recent chats of types 1 and 2, groups and contacts alike, as
 * forward targets, and it builds, stores and relays a copy of an existing message to the chosen
 * target. onDataLoaded fires only after loadData has bound to the chat manager. loadFriends queues
 * its query as an async task and reports the result through showFriends. buildForwardMsg runs on
 * the caller's thread and returns the new message or null. Modules, storage and login state all
 * come from the shared ImCoreProvider singleton.
 */
package com.syvitia.android.linkmessenger.ui.chat.input.impl;

import android.text.TextUtils;

import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.android.linkmessenger.ui.chat.input.ForwardView;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.storage.chat.ChatEventAdapter;
import com.syvitia.im.core.dao.RecentMsgDao;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.GroupInfo;
import com.syvitia.im.core.dao.model.RecentMsg;
import com.syvitia.im.core.module.chat.ChatGroupUtils;
import com.syvitia.im.core.module.chat.ChatManager;
import com.syvitia.im.core.module.chat.ChatRecentModule;
import com.syvitia.im.core.module.chat.helper.ChatMsgUtils;
import com.syvitia.im.core.module.chat.sysmsg.MsgConverter;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.im.core.thread.AsyncResultThread;
import com.syvitia.im.core.thread.DataBean;
import com.syvitia.im.core.thread.ThreadManager;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;

public final class ForwardPresenter extends BasePresenter implements ForwardView {

    /**
     * May be null; both callbacks below check it before use.
     */
    ForwardListener listener;

    public ForwardPresenter(ForwardListener listener) {
        this.listener = listener;
    }

    @Override
    public final void loadData() {
        // The base loadData runs first, then the presenter subscribes to the chat manager. Each
        // chat bean it emits goes to onDataLoaded together with its username.
        super.loadData();
        bindModule(ImCoreProvider.getInstance().getChatManager(), new ChatEventAdapter() {
            @Override
            public final void onChatBean(DataBean bean, String username) {
                if (listener != null) {
                    listener.onDataLoaded(bean, username);
                }
            }
        });
    }

    @Override
    public final void loadFriends() {
        // computeResult builds the target list and onResult hands it to showFriends. The list
        // keeps the query order, newest timestamp first, minus any rows that are skipped.
        ThreadManager.getInstance().addAsyncTask(new AsyncResultThread() {
            @Override
            public final Object computeResult(Object data) {
                ChatRecentModule recentModule = ImCoreProvider.getInstance().getChatRecentModule();
                List<Friend> userList = new ArrayList<>();
                WhereCondition typeCond1 = RecentMsgDao.Properties.ChatType.eq(1);
                WhereCondition typeCond2 = RecentMsgDao.Properties.ChatType.eq(2);
                // recent chats of type 1 or 2
                List recentList = QueryBuilder.internalCreate(recentModule.getRecentMsgDao()).whereOr(typeCond1, typeCond2)
                        .orderDesc(RecentMsgDao.Properties.Timestamp).build().list();
                // A null or empty query result yields an empty list, not null.
                if (recentList != null) {
                    int len = recentList.size();
                    if (len > 0) {
                        for (int index = 0; index < len; index++) {
                            RecentMsg recentMsg = (RecentMsg) recentList.get(index);
                            ImCoreProvider.getInstance().getGroupChatModule();
                            // A group id becomes a synthetic Friend built from its GroupInfo. A
                            // group with no stored GroupInfo is skipped.
                            if (ChatGroupUtils.isGroupId(recentMsg
                                    .getUserName())) {
                                GroupInfo groupInfo = ImCoreProvider
                                        .getInstance().getGroupModule()
                                        .getGroupByUserName(recentMsg.getUserName());
                                if (groupInfo == null) {
                                    continue;
                                }
                                Friend friend = new Friend();
                                friend.setUserName(groupInfo
                                        .getGroupUserName());
                                friend.setNickName(groupInfo
                                        .getGroupNickName());
                                friend.set_id(groupInfo
                                        .getGroupId());
                                // For group entries, bitMask holds the room member count and
                                // bitVal the member max seq, not contact flag bits.
                                friend.setBitMask(groupInfo
                                        .getRoomMemberCount());
                                friend.setBitVal(groupInfo
                                        .getMemberMaxSeq());
                                userList.add(friend);
                            } else {
                                Friend user = ImCoreProvider
                                        .getInstance().getFriendModule()
                                        .getFriend(recentMsg.getUserName());
                                // Contacts missing from the friend module, or matched by
                                // isGroupLinkContact, are left out.
                                if (user == null || ContactNameUtil.isGroupLinkContact(user)) {
                                    continue;
                                }
                                userList.add(user);
                            }
                        }
                    }
                }
                return userList;
            }

            @Override
            public final void onResult(Object result) {
                // The cast holds because computeResult always returns a List of Friend.
                List<Friend> list = (List<Friend>) result;
                if (listener != null) {
                    listener.showFriends(list);
                }
            }
        });
    }

    @Override
    public final ChatMsg buildForwardMsg(String toUsername, String from, int msgId, long seq) {
        boolean isLogined;
        ChatManager chatManager = ImCoreProvider.getInstance().getChatManager();
        AccountInfo accountInfo = ImCoreProvider.getInstance().getAccountInfo();
        if (accountInfo != null) {
            ChatMsg tmpMsg = chatManager.controller.getMsgStore().getLastMsgByServerId(from, msgId);
            if (tmpMsg != null) {
                // The key is built from the message type name, the own username, the destination
                // and the current time in milliseconds.
                String msgKey = ChatMsgUtils.buildMsgKey(ChatManager.getMsgTypeName(tmpMsg.getMsgType()), accountInfo.getUserName(), toUsername, System.currentTimeMillis());
                MsgConverter.getInstance();
                // The timestamp is in seconds, for example 12345678 ms becomes 12345. Content,
                // type and secret flag are copied from the source message.
                ChatMsg newMsg = MsgConverter.createMsg(msgKey, System.currentTimeMillis() / 1000, tmpMsg.getMsgType(), toUsername, tmpMsg.getContent(), null, tmpMsg.getSecret());
                newMsg.setSourceServerMsgID(msgId);
                newMsg.setSourceUserName(from);
                // Both seq and sourceSeq take the caller's seq. The direction is set to 2, and the
                // group member name and display name come from the own account.
                newMsg.setSourceSeq(seq);
                newMsg.setSeq(seq);
                newMsg.setChatDirection(2);
                newMsg.setGroupMemberName(accountInfo.getUserName());
                newMsg.setGroupMemberDisplayName(accountInfo.getNickName());

                // The local file path is copied only when it is non-empty and does not end in
                // "_s". For example "/a/b.jpg" is copied and "/a/b_s" is not.
                if (!TextUtils.isEmpty(tmpMsg.getFilePath()) && !tmpMsg.getFilePath().endsWith("_s")) {
                    newMsg.setFilePath(tmpMsg.getFilePath());
                }
                newMsg.setUrl(tmpMsg.getUrl());
                newMsg.setLength(tmpMsg.getLength());
                newMsg.setMd5(tmpMsg.getMd5());
                newMsg.setWidth(tmpMsg.getWidth());
                newMsg.setHeight(tmpMsg.getHeight());
                // Login state is read once and reused for both the pre-save status and the relay
                // decision.
                isLogined = ImCoreProvider.getInstance().getLoginModule().isLogined();
                // An offline forward gets status 13 before saving, so the stored message already
                // carries it.
                if (!isLogined) {
                    newMsg.setStatus(13);
                }
                // Saving happens before the relay, so the message is stored locally whatever the
                // relay returns.
                chatManager.controller.getMsgStore().saveMsg(newMsg, false,
                        true);
                // The relay happens only when logged in. A negative return from the native
                // RelayMsg sets the same status 13 on the returned object, after saveMsg has
                // already run.
                if (isLogined && JavaCallC.RelayMsg(from, null, toUsername, msgId, msgKey) < 0) {
                    newMsg.setStatus(13);
                }
                return newMsg;
            }
        }
        return null;
    }
}
