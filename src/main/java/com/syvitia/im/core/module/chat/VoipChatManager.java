/*
 * Drives VoIP call signalling for a CachedModule. inviteUsers, answerInvite and syncVoipStatus
 * each park the caller's callback in a subscription, fill a request and send it through
 * ApiManager. An inline DetailedResultCallback then releases that callback when the matching cmdId
 * arrives. Events meant for all listeners go out through AsyncCollectionNotifier instances that
 * call VoipListener methods. Incoming call messages collect in newMsgs through addNewMsg;
 * processNewMsgs later merges them into pendingMsgs, checks for repeats, stores voiptype 2 entries
 * and starts a status sync for the newest chosen one, whose result reaches listeners as
 * onCallCancel.
 */
package com.syvitia.im.core.module.chat;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.android.im.msg.DataPacket;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.api.ApiManager;
import com.syvitia.im.core.api.DetailedResultCallback;
import com.syvitia.im.core.api.model.KeyVal;
import com.syvitia.im.core.api.model.SyncKey;
import com.syvitia.im.core.api.model.VoipRoomInfo;
import com.syvitia.im.core.api.model.VoipStatusItem;
import com.syvitia.im.core.api.model.base.ByteBuff;
import com.syvitia.im.core.api.model.base.JniResponse;
import com.syvitia.im.core.api.model.base.StringBuff;
import com.syvitia.im.core.api.model.request.VoipAnswerReq;
import com.syvitia.im.core.api.model.request.VoipInviteReq;
import com.syvitia.im.core.api.model.request.VoipSyncReq;
import com.syvitia.im.core.api.model.response.VoipAnswerResp;
import com.syvitia.im.core.api.model.response.VoipInviteResp;
import com.syvitia.im.core.api.model.response.VoipSyncResp;
import com.syvitia.im.core.command.ProtocolCommand;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.module.listener.Subscription;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.storage.CallbackBase;
import com.syvitia.im.core.storage.chat.VoipListener;
import com.syvitia.im.core.thread.task.AsyncCollectionNotifier;
import com.syvitia.utils.AppLogger;
import com.syvitia.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class VoipChatManager extends CachedModule {
    /* 视频通话  ------ start ----*/
    //新收到的通话消息
    public List<ChatMsg> newMsgs = new ArrayList<ChatMsg>();
    //已处理过的通话消息
    private List<ChatMsg> pendingMsgs = new ArrayList<ChatMsg>();

    /**
     * 发起通话邀请
     * @param RoomId 当前房间id
     * @param RoomKey 房间key
     * @param InviteType 邀请类型
     * @param ToUserNameList 被邀请的用户名列表
     * @return 列表为空时返回 -1
     */
    public int inviteUsers(long RoomId, String RoomKey, int InviteType, final List<String> ToUserNameList, CallbackBase<VoipInviteResp> callback){

        // An empty list returns -1 before subscribe, so no callback is registered and nothing is
        // sent. A null list throws NullPointerException here.
        if(ToUserNameList.size() == 0) {
            return -1;
        }

        // The subscription keeps the callback until a reply arrives, and the inline callback below
        // releases it only on success.
        final Subscription subscription = subscribe(callback);

        // Each user name is wrapped in a StringBuff in list order, so the array length matches
        // InviteUserCount.
        final StringBuff[] ToUserName = new StringBuff[ToUserNameList.size()];

        for(int i = 0; i < ToUserNameList.size(); i++) {
            ToUserName[i] = StringBuff.newString(ToUserNameList.get(i));
        }

        VoipInviteReq req = new VoipInviteReq();

        req.NetType = NetworkUtils.getNetType(mContext);
        req.RoomId = RoomId;
        req.RoomKey = RoomKey;
        req.InviteType = InviteType;
        req.InviteUserCount = ToUserNameList.size();
        req.ToUserNameList = ToUserName;

        return  ApiManager.getInstance().sendRequest(ProtocolCommand.voipInviteCommand,
                req, new DetailedResultCallback() {
                    @Override
                    public void onDetailedResult(int errorCode, String errorMsg, int cmdId, JniResponse response) {
                        VoipInviteResp resp = (VoipInviteResp)response;
                        // Replies for other cmdIds return here and leave the subscription holding
                        // its callback.
                        if (cmdId != 10600301){
                            return;
                        }

                        // Only success reaches the caller's callback. The four listed error codes
                        // go to VoipListener.onCallState instead, and any other error is dropped.
                        if (errorCode == 0) {
                            if (subscription != null) {
                                CallbackBase callback = subscription.release();
                                if (callback != null) {
                                    callback.onResult(errorCode, resp);
                                }
                            }
                        } else if(-311 == errorCode  || -305 == errorCode || -11 == errorCode || -309 == errorCode) {
                            // Example: errorCode -305 makes every VoipListener see
                            // onCallState(-305), while the caller's callback stays in its
                            // subscription. The notifier is only constructed here; nothing else is
                            // called on it.
                            new AsyncCollectionNotifier<Object>(VoipChatManager.this, null) {
                                @Override
                                protected void onResult(Object tag, Collection<Callback> listeners) {
                                    for (Callback listener : listeners){
                                        if (listener instanceof VoipListener) {
                                            ((VoipListener) listener).onCallState(errorCode);
                                        }
                                    }
                                }
                            };
                        }
                    }
                });
    }

    /**
     * 回答通话邀请
     * @param RoomId 当前房间id
     * @param AnswerType 回答类型
     */
    public int answerInvite(long RoomId, int AnswerType, String RoomKey, CallbackBase<VoipAnswerResp> callback){
        // The subscription is made before the request is built. It is released only on a
        // successful reply for cmdId 10600303.
        final Subscription subscription = subscribe(callback);

        VoipAnswerReq req = new VoipAnswerReq();

        req.RoomId = RoomId;
        req.AnswerType = AnswerType;
        req.RoomKey = RoomKey;
        req.NetType = NetworkUtils.getNetType(mContext);

        return  ApiManager.getInstance().sendRequest(ProtocolCommand.voipAnswerCommand,
                req, new DetailedResultCallback() {
                    @Override
                    public void onDetailedResult(int errorCode, String errorMsg, int cmdId, JniResponse response) {
                        VoipAnswerResp resp = (VoipAnswerResp)response;
                        if (cmdId != 10600303){
                            return;
                        }

                        // On a non-zero error code the method returns here, so the caller's
                        // callback is not invoked for this reply.
                        if (errorCode != 0) {
                            return;
                        }

                        if (subscription != null) {
                            CallbackBase callback = subscription.release();
                            if (callback != null) {
                                callback.onResult(errorCode, resp);
                            }
                        }
                    }
                });
    }

    /**
     * 通话状态同步
     * @param RoomId 当前房间id
     * @param RoomKey 房间key
     */
    public int syncVoipStatus( long RoomId,  String RoomKey, CallbackBase<VoipSyncResp> callback){
        final Subscription subscription = subscribe(callback);

        // Builds a SyncKey with a single KeyVal (Key 1, Val 0) and converts it to JSON with Gson.
        // JavaCallC.JsonToBuffer then turns it into native bytes, which are sent as KeyBuf with
        // Selector 1.
        VoipSyncReq  req = new VoipSyncReq();
        SyncKey KeyBuf = new SyncKey();
        KeyVal [] KeyVals = new KeyVal[1];
        KeyVals[0] = new KeyVal();
        KeyVals[0].Key = 1;
        KeyVals[0].Val = 0;
        KeyBuf.KeyCount = 1;
        KeyBuf.Key = KeyVals;

        DataPacket packet = new DataPacket();
        packet.strJson = new Gson().toJson(KeyBuf, SyncKey.class);
        packet.strRequestStructName = "SyncKey";
        // JsonToBuffer takes the struct name and the packet carrying its JSON. The resulting bytes
        // are both wrapped as KeyBuf and added to the packet's buffer list.
        byte[] buf = JavaCallC.JsonToBuffer(packet.strRequestStructName, packet);

        ByteBuff keyBuff = new ByteBuff(buf);
        packet.addBufferToList(buf);
        req.KeyBuf = keyBuff;

        req.RoomId = RoomId;
        req.RoomKey = RoomKey;
        req.Selector = 1;


        AppLogger.logError("video", "voipSync ------");
        return  ApiManager.getInstance().sendRequest(ProtocolCommand.voipSyncCommand,
                req, new DetailedResultCallback() {
                    @Override
                    public void onDetailedResult(int errorCode, String errorMsg, int cmdId, JniResponse response) {
                        VoipSyncResp resp = (VoipSyncResp)response;
                        AppLogger.logError("video", "voipSync onResponse ------ " + cmdId);
                        // Only a successful reply for cmdId 10600305 is handled. Any other reply
                        // returns without releasing the subscription.
                        if(cmdId == 10600305 && errorCode == 0) {
                            Gson gson = new Gson();
                            ByteBuff buf = resp.KeyBuf;
                            // An empty or missing KeyBuf returns before the callback is released,
                            // so the caller is not notified for that reply.
                            if(buf.Buff == null || buf.Buff.length == 0) {
                                return ;
                            }

                            DataPacket syncKeyPacket = JavaCallC.BufferToJson("SyncKey", resp.KeyBuf.Buff);
                            com.syvitia.android.im.msg.SyncKey syncKey = gson.fromJson(syncKeyPacket.strJson, com.syvitia.android.im.msg.SyncKey.class);

                            List<VoipStatusItem> dataList = new ArrayList< VoipStatusItem>();

                            // CmdList.Count sets how many entries of CmdList.List are decoded.
                            // Each entry's CmdBuf bytes go through BufferToJson and then Gson.
                            int cmdListItemCnt = resp.CmdList.Count;

                            for(int i = 0; i < cmdListItemCnt ; i++) {
                                String json = JavaCallC.BufferToJson("VoipStatusItem", resp.CmdList.List[i].CmdBuf.Buff).strJson;
                                VoipStatusItem item = gson.fromJson(json, VoipStatusItem.class);
                                dataList.add(item);
                            }

                            // The caller's callback receives the response object itself, with
                            // errorCode 0.
                            if (subscription != null) {
                                CallbackBase callback = subscription.release();
                                if (callback != null) {
                                    callback.onResult(errorCode, resp);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 通知所有 VoipListener：onCallConnected
     */
    public void notifyCallConnected() {
        // The anonymous notifier is only constructed, with this module and a null tag; nothing
        // else is called on it here. notifyCallDisconnected below follows the same pattern with
        // onCallEnd.
        new AsyncCollectionNotifier<Object>(this, null) {
            @Override
            protected void onResult(Object tag, Collection<Callback> listeners) {
                for(Callback listener : listeners) {
                    if (listener instanceof VoipListener) {
                        ((VoipListener) listener).onCallConnected();
                    }
                }
            }
        };
    }

    /**
     * 通知所有 VoipListener：onCallEnd
     */
    public void notifyCallDisconnected() {
        new AsyncCollectionNotifier<Object>(this, null) {
            @Override
            protected void onResult(Object tag, Collection<Callback> listeners) {
                for(Callback listener : listeners) {
                    if (listener instanceof VoipListener) {
                        ((VoipListener) listener).onCallEnd();
                    }
                }
            }
        };
    }

    /**
     * Only appends. Messages wait in newMsgs until processNewMsgs handles and clears them.
     */
    public void addNewMsg(ChatMsg msg) {
        newMsgs.add(msg);
    }

    /**
     * Returns false when any pending message and any new message share a non-empty key and equal
     * timestamps; pairs where either key is empty are skipped. Example: pending {key "a", ts 5}
     * and new {key "a", ts 5} give false, while a new {key "a", ts 6} leaves it true. The scan
     * continues after a match, doing pending-size times new-size comparisons.
     */
    public boolean hasNoDuplicateMsg() {
        boolean hasNoDuplicateMsg = true;

        for(ChatMsg p_item : pendingMsgs) {
            for(ChatMsg n_item : newMsgs) {
                if (TextUtils.isEmpty(p_item.key) || TextUtils.isEmpty(n_item.key)) {
                    continue;
                }

                if (p_item.key.equals(n_item.key)) {
                    if(p_item.getTimeStamp().equals(n_item.getTimeStamp())) {
                        hasNoDuplicateMsg = false;
                    }
                }
            }
        }
        return hasNoDuplicateMsg;
    }

    /**
     * 处理新消息，并为找到的最新通话消息同步通话状态
     */
    public void processNewMsgs() {
        // newMsgs is a public field that can be set from outside, so null is checked along with
        // emptiness.
        if(newMsgs == null || newMsgs.size() <= 0) {
            return;
        }

        // The repeat check must run before the addAll below. Once newMsgs sit in pendingMsgs,
        // every entry with a non-empty key would match itself.
        boolean noDuplicateMsg = hasNoDuplicateMsg();
        if(!noDuplicateMsg) {
            // On a repeat, earlier history is dropped, so after the addAll pendingMsgs holds only
            // this batch.
            pendingMsgs.clear();
        }

        pendingMsgs.addAll(newMsgs);

        ChatMsg chatMsg = null;
        boolean hasChatMsg = false;

        //找出最新消息
        for(int i = newMsgs.size() - 1; i >= 0; i--) {
            boolean removeItem = false;
            for(int j = newMsgs.size() - 1; j >= 0; j--) {
                if (!TextUtils.isEmpty(newMsgs.get(i).key) && !TextUtils.isEmpty(newMsgs.get(j).key)
                        && newMsgs.get(i).key.equals(newMsgs.get(j).key)
                        && newMsgs.get(i).voiptype != newMsgs.get(j).voiptype) {
                    removeItem = true;
                }
            }

            // This runs before the break. Every voiptype 2 entry visited from the end, up to and
            // including the chosen one, gets content from chatSender.getString(23) and is inserted
            // through the chat DAO.
            if (noDuplicateMsg && newMsgs.get(i).voiptype == 2) {
                String content = ImCoreProvider.getInstance().getChatManager().chatSender.getString(23);
                newMsgs.get(i).setContent(content);
                ImCoreProvider.getInstance().getChatDao().insertChatMsg(newMsgs.get(i), true, true);
            }

            if (!removeItem) {
                chatMsg = newMsgs.get(i);
                hasChatMsg = true;
                break;
            }
        }

        // A status sync starts only when the batch had no repeat and an entry was chosen. It uses
        // that message's roomid and key as RoomId and RoomKey.
        if(noDuplicateMsg && hasChatMsg && chatMsg != null) {
            ChatMsg finalChatMsg = chatMsg;
            // This onResult runs only on a successful sync reply with a non-empty KeyBuf, because
            // syncVoipStatus filters out every other reply.
            syncVoipStatus(finalChatMsg.roomid, finalChatMsg.key, new CallbackBase<VoipSyncResp>(null) {
                @Override
                public void onResult(int ret, final VoipSyncResp responce) {
                    Gson gson = new Gson();

                    List<VoipStatusItem> dataList = new ArrayList< VoipStatusItem>();

                    // Count decides how many CmdList entries are decoded, and each becomes one
                    // MemberStatus element, so MemberCount equals Count.
                    int cmdListItemCnt = responce.CmdList.Count;

                    for(int i = 0; i < cmdListItemCnt ; i++) {
                        String json = JavaCallC.BufferToJson("VoipStatusItem", responce.CmdList.List[i].CmdBuf.Buff).strJson;
                        VoipStatusItem item = gson.fromJson(json, VoipStatusItem.class);
                        dataList.add(item);
                    }

                    VoipStatusItem[] voipStatusItems = dataList.toArray(new VoipStatusItem[dataList.size()]);

                    VoipRoomInfo info = new VoipRoomInfo();
                    info.RoomId = responce.RoomId;
                    info.RoomKey = responce.RoomKey;
                    info.MemberCount = voipStatusItems.length;
                    info.MemberStatus = voipStatusItems;
                    info.InviteType = responce.RoomType;
                    info.SdkKey = responce.SdkKey;
                    info.CallerUserName = responce.CallerUserName;

                    // The same JSON string is passed both as the notifier tag and to onCallCancel.
                    final String json = gson.toJson(info);

                    // 房间信息的 json 同时作为通知的 tag
                    new AsyncCollectionNotifier<Object>(VoipChatManager.this, json) {
                        @Override
                        protected void onResult(Object tag, Collection<Callback> listeners) {
                            for(Callback listener : listeners) {
                                if (listener instanceof VoipListener) {
                                    ((VoipListener) listener).onCallCancel(json);
                                }
                            }
                        }
                    };
                }
            });
        }

        // Clearing happens whether or not a sync was started, so each batch is examined by exactly
        // one processNewMsgs call. After that its messages remain only in pendingMsgs.
        newMsgs.clear();

        return;
    }
    /* 视频通话  ------ end ----*/
}
