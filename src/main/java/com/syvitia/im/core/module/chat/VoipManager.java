/*
 * Drives the VoIP call protocol. Each request method fills a request struct, registers the
 * caller's callback with createCallback and sends it through ApiClient; the reply handler releases
 * that callback only when requestCode equals the command's own code. Results meant for every
 * VoipListener are broadcast by building a CollectionResultHandler whose onResult walks the
 * registered targets. currentChat holds the latest invite and its cancel time, and voipMsgList
 * holds call messages. issueVoipMsg reconciles both, saves and publishes the resulting chat
 * messages, then clears both. addCancelMsg only has an effect after addInviteMsg has set
 * currentChat for the same room key.
 */
package com.syvitia.im.core.module.chat;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.android.im.msg.DataPacket;
import com.syvitia.im.core.api.ApiCallback;
import com.syvitia.im.core.api.ApiClient;
import com.syvitia.im.core.api.model.KeyVal;
import com.syvitia.im.core.api.model.SimpleVoipRoomInfo;
import com.syvitia.im.core.api.model.SyncKey;
import com.syvitia.im.core.api.model.VoipRoomInfo;
import com.syvitia.im.core.api.model.VoipStatusItem;
import com.syvitia.im.core.api.model.base.ByteBuff;
import com.syvitia.im.core.api.model.base.JniRequest;
import com.syvitia.im.core.api.model.base.JniResponse;
import com.syvitia.im.core.api.model.base.StringBuff;
import com.syvitia.im.core.api.model.request.ModVoipRoomReq;
import com.syvitia.im.core.api.model.request.VoipAnswerReq;
import com.syvitia.im.core.api.model.request.VoipCancelInviteReq;
import com.syvitia.im.core.api.model.request.VoipInviteReq;
import com.syvitia.im.core.api.model.request.VoipReportReq;
import com.syvitia.im.core.api.model.request.VoipShutDownReq;
import com.syvitia.im.core.api.model.request.VoipSyncReq;
import com.syvitia.im.core.api.model.response.ModVoipRoomResp;
import com.syvitia.im.core.api.model.response.VoipAnswerResp;
import com.syvitia.im.core.api.model.response.VoipCancelInviteResp;
import com.syvitia.im.core.api.model.response.VoipInviteResp;
import com.syvitia.im.core.api.model.response.VoipNewChannelResp;
import com.syvitia.im.core.api.model.response.VoipReportResp;
import com.syvitia.im.core.api.model.response.VoipShutDownResp;
import com.syvitia.im.core.api.model.response.VoipSyncResp;
import com.syvitia.im.core.command.ProtocolCommand;
import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.callback.MobileInviteCallback;
import com.syvitia.im.core.callback.listener.VoipListener;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.eventbus.model.ChatVideoNotifition;
import com.syvitia.im.core.module.EntityModule;
import com.syvitia.im.core.module.chat.db.ChatDBHelper;
import com.syvitia.im.core.module.chat.model.VideoChatMsg;
import com.syvitia.im.core.module.listener.ResourceHandle;
import com.syvitia.im.core.thread.dispatch.CollectionResultHandler;
import com.syvitia.util.DeviceUtils;
import com.syvitia.util.Logger;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class VoipManager extends EntityModule {

    /**
     * Latest invite, set by addInviteMsg and set back to null at the end of issueVoipMsg. A null
     * value, or an empty room key, means no pending invite, which isInviteExpired reports as
     * expired.
     */
    private VideoChatMsg currentChat;
    /**
     * Call messages keyed by room key; issueVoipMsg pairs entries of voiptype 2 with earlier
     * voiptype 1 entries under the same key, drops the type 2 entries, and empties the list at the
     * end of every call.
     */
    public ArrayList<ChatMsg> voipMsgList = new ArrayList<>();

    /**
     * The request has no fields. The callback runs when requestCode is 10600300, with errCode, so
     * a failure reaches the caller's callback too. The return value is whatever ApiClient.send
     * returns.
     */
    public final int newChannel(final MobileInviteCallback<VoipNewChannelResp> callback) {
        JniRequest jniRequest = new JniRequest();
        final ResourceHandle resourceHandle = createCallback(callback);

        return ApiClient.getInstance().send(ProtocolCommand.voipNewChannelCommand, jniRequest, new ApiCallback() {
            @Override
            public void onResponse(int errCode, String errMsg, int requestCode, JniResponse baseResponse) {
                final VoipNewChannelResp resp = (VoipNewChannelResp) baseResponse;
                // Replies whose requestCode differs from 10600300 fall to default and leave the
                // handle unreleased, so the callback is not called for them.
                switch (requestCode) {
                    case 10600300:
                        if (resourceHandle != null) {
                            MobileInviteCallback cb = resourceHandle.release();
                            if (cb != null) {
                                cb.onComplete(errCode, resp);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public final int invite(long roomId, String roomKey, int inviteType,
                      List<String> toUserNameList, final MobileInviteCallback<VoipInviteResp> callback) {
        // An empty recipient list returns -1 before any callback is registered or request sent, so
        // the callback is never called in that case; a null list throws NullPointerException here.
        if (toUserNameList.size() == 0) {
            return -1;
        }
        final ResourceHandle resourceHandle = createCallback(callback);

        // Each user name is wrapped as a StringBuff in list order, and InviteUserCount below is
        // set from the same size so the count and the array agree.
        StringBuff[] userNameArray = new StringBuff[toUserNameList.size()];
        for (int i = 0; i < toUserNameList.size(); i++) {
            userNameArray[i] = StringBuff.newString(toUserNameList.get(i));
        }
        // 请求业务参数
        VoipInviteReq jniRequest = new VoipInviteReq();
        jniRequest.NetType = DeviceUtils.getNetType(getContext());
        jniRequest.RoomId = roomId;
        jniRequest.RoomKey = roomKey;
        jniRequest.InviteType = inviteType;
        jniRequest.InviteUserCount = toUserNameList.size();
        jniRequest.ToUserNameList = userNameArray;

        return ApiClient.getInstance().send(ProtocolCommand.voipInviteCommand, jniRequest, new ApiCallback() {
            @Override
            public void onResponse(final int errCode, String errMsg, int requestCode, JniResponse baseResponse) {
                final VoipInviteResp resp = (VoipInviteResp) baseResponse;
                switch (requestCode) {
                    case 10600301:
                        if (resourceHandle != null) {
                            MobileInviteCallback cb = resourceHandle.release();
                            if (cb != null) {
                                cb.onComplete(errCode, resp);
                            }
                        }
                        if (errCode != 0) {
                            // Only these four codes are also passed on to VoipListener targets
                            // through onInviteFailed. Any other failure reaches the per-call
                            // callback alone.
                            if ((-311 == errCode) || (-305 == errCode) || (-11 == errCode) || (-309 == errCode)) {
                                // The handler is constructed and not stored; building it with a
                                // null key is the only step taken to reach the listeners. errCode
                                // is declared final so that onResult can read it.
                                new CollectionResultHandler(VoipManager.this, null) {
                                    @Override
                                    protected void onResult(Object key, Collection results) {
                                        for (CallbackTarget target : (Collection<CallbackTarget>) results) {
                                            if (target instanceof VoipListener) {
                                                ((VoipListener) target).onInviteFailed(errCode);
                                            }
                                        }
                                    }
                                };
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

        });


    }

    public final int cancelInvite(long roomId, String roomKey, String toUserName, int inviteType, final MobileInviteCallback<VoipCancelInviteResp> callback) {
        // Only the room key is checked: a null or empty key returns -1 with nothing registered or
        // sent. The target user name may be empty.
        if (TextUtils.isEmpty(roomKey)) {
            return -1;
        }

        final ResourceHandle resourceHandle = createCallback(callback);

        // 请求业务参数
        VoipCancelInviteReq jniRequest = new VoipCancelInviteReq();
        jniRequest.RoomId = roomId;
        jniRequest.RoomKey = roomKey;
        if (!TextUtils.isEmpty(toUserName)) {// 值为空不是有误
            jniRequest.ToUserName = toUserName;
        } else {
            // A null or empty toUserName is sent as an empty string, so the request field is never
            // null.
            jniRequest.ToUserName = "";
        }
        jniRequest.InviteType = inviteType;
        return ApiClient.getInstance().send(ProtocolCommand.voipCancelInviteCommand, jniRequest, new ApiCallback() {
            @Override
            public void onResponse(int errCode, String errMsg, int requestCode, JniResponse baseResponse) {
                final VoipCancelInviteResp resp = (VoipCancelInviteResp) baseResponse;
                switch (requestCode) {
                    case 10600302:
                        if (resourceHandle != null) {
                            MobileInviteCallback cb = resourceHandle.release();
                            if (cb != null) {
                                cb.onComplete(errCode, resp);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * No argument is checked here, unlike invite and cancelInvite, so roomKey reaches the request
     * as given. NetType is read from the device at the time of the call.
     */
    public final int answer(long roomId, int answerType, String roomKey, final MobileInviteCallback<VoipAnswerResp> callback) {
        final ResourceHandle resourceHandle = createCallback(callback);

        // 请求业务参数
        VoipAnswerReq jniRequest = new VoipAnswerReq();
        jniRequest.RoomId = roomId;
        jniRequest.AnswerType = answerType;
        jniRequest.RoomKey = roomKey;
        jniRequest.NetType = DeviceUtils.getNetType(getContext());
        return ApiClient.getInstance().send(ProtocolCommand.voipAnswerCommand, jniRequest, new ApiCallback() {
            @Override
            public void onResponse(int errCode, String errMsg, int requestCode, JniResponse baseResponse) {
                final VoipAnswerResp resp = (VoipAnswerResp) baseResponse;
                switch (requestCode) {
                    case 10600303:
                        if (resourceHandle != null) {
                            MobileInviteCallback cb = resourceHandle.release();
                            if (cb != null) {
                                cb.onComplete(errCode, resp);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Sends only the room id and key; a reply with code 10600304 hands its errCode and response to
     * the callback whether or not the call succeeded.
     */
    public final int shutDown(long roomId, String roomKey, final MobileInviteCallback<VoipShutDownResp> callback) {
        final ResourceHandle resourceHandle = createCallback(callback);

        // 请求业务参数
        VoipShutDownReq jniRequest = new VoipShutDownReq();
        jniRequest.RoomId = roomId;
        jniRequest.RoomKey = roomKey;

        return ApiClient.getInstance().send(ProtocolCommand.voipShutDownCommand, jniRequest, new ApiCallback() {
            @Override
            public void onResponse(int errCode, String errMsg, int requestCode, JniResponse baseResponse) {
                final VoipShutDownResp resp = (VoipShutDownResp) baseResponse;
                switch (requestCode) {
                    case 10600304:
                        if (resourceHandle != null) {
                            MobileInviteCallback cb = resourceHandle.release();
                            if (cb != null) {
                                cb.onComplete(errCode, resp);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * Builds a one-entry SyncKey (Key 1, Val 0), turns it into the native buffer layout by way of
     * its JSON, and asks for the room status with Selector 1.
     */
    public final int syncStatus(long roomId, String roomKey, final MobileInviteCallback<VoipSyncResp> callback) {
        final ResourceHandle resourceHandle = createCallback(callback);

        // 请求业务参数
        VoipSyncReq jniRequest = new VoipSyncReq();
        SyncKey syncKey = new SyncKey();
        KeyVal[] keyArray = new KeyVal[1];
        keyArray[0] = new KeyVal();
        keyArray[0].Key = 1;
        keyArray[0].Val = 0;
        int count = 1;
        // KeyCount must match the length of keyArray, which is 1 here.
        syncKey.KeyCount = count;
        syncKey.Key = keyArray;
        DataPacket dataPacket1 = new DataPacket();
        Gson gson = new Gson();
        dataPacket1.strJson = gson.toJson(syncKey, SyncKey.class);
        dataPacket1.strRequestStructName = "SyncKey";
        // JsonToBuffer converts the Gson JSON of the struct named "SyncKey" into bytes; the same
        // bytes are put into KeyBuf and also added to the packet's buffer list.
        byte[] bytSyncKey = JavaCallC.JsonToBuffer(dataPacket1.strRequestStructName, dataPacket1);
        jniRequest.KeyBuf = new ByteBuff(bytSyncKey);
        dataPacket1.addBufferToList(bytSyncKey);

        jniRequest.RoomId = roomId;
        jniRequest.RoomKey = roomKey;
        jniRequest.Selector = 1;

        return ApiClient.getInstance().send(ProtocolCommand.voipSyncCommand, jniRequest, new ApiCallback() {
            @Override
            public void onResponse(int errCode, String errMsg, int requestCode, JniResponse baseResponse) {
                final VoipSyncResp resp = (VoipSyncResp) baseResponse;
                switch (requestCode) {
                    case 10600305:
                        // 判断网络返回成功还是失败
                        if (errCode == 0) {
                            Gson gson = new Gson();
                            byte[] bytSyncKey = resp.KeyBuf.Buff;
                            // Unlike the other commands, the callback runs only when errCode is 0
                            // and the returned key buffer is non-empty; a failed reply or an empty
                            // KeyBuf never reaches the caller. issueVoipMsg relies on this, since
                            // its callback reads resp without checking errCode.
                            if (bytSyncKey != null && bytSyncKey.length != 0) {

                                com.syvitia.android.im.msg.SyncKey syncKey1 = null;
                                if (resp.KeyBuf.Buff != null) {
                                    DataPacket dataPacket = JavaCallC.BufferToJson("SyncKey", resp.KeyBuf.Buff);
                                    syncKey1 = gson.fromJson(dataPacket.strJson, com.syvitia.android.im.msg.SyncKey.class);
                                }

                                List<VoipStatusItem> cmdList = new ArrayList<VoipStatusItem>();
                                for (int i = 0; i < resp.CmdList.Count; i++) {
                                    if (resp.CmdList.List[i].CmdBuf.Buff != null) {
                                        DataPacket q = JavaCallC
                                                .BufferToJson("VoipStatusItem", resp.CmdList.List[i].CmdBuf.Buff);
                                        VoipStatusItem item = gson.fromJson(q.strJson, VoipStatusItem.class);
                                        cmdList.add(item);
                                    }
                                }

                                if (resourceHandle != null) {
                                    MobileInviteCallback cb = resourceHandle.release();
                                    if (cb != null) {
                                        cb.onComplete(errCode, resp);
                                    }
                                }
                            }

                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * NewRoomType carries roomType, and NetType is taken from the device at call time as in invite
     * and answer.
     */
    public final int modifyRoom(long roomId, String roomKey, int roomType, int answerType, final MobileInviteCallback<ModVoipRoomResp> callback) {
        final ResourceHandle resourceHandle = createCallback(callback);

        // 请求业务参数
        ModVoipRoomReq jniRequest = new ModVoipRoomReq();
        jniRequest.RoomId = roomId;
        jniRequest.RoomKey = roomKey;
        jniRequest.NewRoomType = roomType;
        jniRequest.NetType = DeviceUtils.getNetType(getContext());
        jniRequest.AnswerType = answerType;


        return ApiClient.getInstance().send(ProtocolCommand.modVoipRoomCommand, jniRequest, new ApiCallback() {
            @Override
            public void onResponse(int errCode, String errMsg, int requestCode, JniResponse baseResponse) {
                final ModVoipRoomResp resp = (ModVoipRoomResp) baseResponse;
                switch (requestCode) {
                    case 10600306:
                        if (resourceHandle != null) {
                            MobileInviteCallback cb = resourceHandle.release();
                            if (cb != null) {
                                cb.onComplete(errCode, resp);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * ReportStr is wrapped with StringBuff.newString as the report payload; the reply with code
     * 10600307 goes to the callback with its errCode.
     */
    public final int report(long roomId, String roomKey, int reportType, String ReportStr, final MobileInviteCallback<VoipReportResp> callback) {
        final ResourceHandle resourceHandle = createCallback(callback);

        // 请求业务参数
        VoipReportReq jniRequest = new VoipReportReq();
        jniRequest.RoomId = roomId;
        jniRequest.RoomKey = roomKey;
        jniRequest.ReportType = reportType;
        jniRequest.ReportData = StringBuff.newString(ReportStr);

        return ApiClient.getInstance().send(ProtocolCommand.voipReportCommand, jniRequest, new ApiCallback() {
            @Override
            public void onResponse(int errCode, String errMsg, int requestCode, JniResponse baseResponse) {
                final VoipReportResp resp = (VoipReportResp) baseResponse;
                switch (requestCode) {
                    case 10600307:
                        if (resourceHandle != null) {
                            MobileInviteCallback cb = resourceHandle.release();
                            if (cb != null) {
                                cb.onComplete(errCode, resp);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });

    }


    /**
     * packet.strJson is used both as the handler key and as the argument to onVoipStatus, so
     * packet must be non-null or this throws before any listener runs.
     */
    public final void notifyStatusListeners(final DataPacket packet) {
        new CollectionResultHandler(this, packet.strJson) {
            @Override
            protected void onResult(Object key, Collection results) {
                for (CallbackTarget target : (Collection<CallbackTarget>) results) {
                    if (target instanceof VoipListener) {
                        ((VoipListener) target).onVoipStatus(packet.strJson);
                    }
                }
            }
        };
    }


    // 退出登录停止视频通话
    public static void postVideoLogout(boolean candestory) {
        ChatVideoNotifition event = new ChatVideoNotifition();
        // Action 1011 with isLoginOut set marks the logout case; candestory is passed through
        // unchanged to subscribers of the default EventBus.
        event.action = 1011;
        event.isLoginOut = true;
        event.candestory = candestory;
        EventBus.getDefault().post(event);
    }

    public static void postVideoClose() {
        ChatVideoNotifition event = new ChatVideoNotifition();
        // Action 1010 with the other fields left at their defaults tells a plain close apart from
        // the logout event above.
        event.action = 1010;
        EventBus.getDefault().post(event);
    }

    public final void addCancelMsg(String roomkey, long cancelinvitetime, boolean isonline) {
        // Records a cancel only for the pending invite with the same non-empty room key, and only
        // once: after cancelinvitetime is non-zero, later calls are ignored. Example: invite for
        // key A, then addCancelMsg(A, 500, false) stores 500, and a later call with 600 keeps 500.
        // A cancel time of 0 leaves the invite looking uncancelled.
        if (currentChat != null && !TextUtils.isEmpty(currentChat.roomKey) && currentChat.roomKey.equals(roomkey) && currentChat.cancelinvitetime == 0) {
            Logger.debug("111111111", "addCancelMsg1:" + roomkey + " " + cancelinvitetime);
            currentChat.cancelinvitetime = cancelinvitetime;
            currentChat.isCancleOnline = isonline;
        }
    }

    public final boolean isInviteExpired(long cancelinvitetime) {
        boolean flag = false;
        // True when there is no pending invite, or when the invite time is known (non-zero) and
        // the cancel is later than it. Example: invitetime 1000 with cancel 1200 gives true, with
        // cancel 900 gives false; a pending invite with invitetime 0 gives false for any cancel
        // time.
        if ((currentChat == null || TextUtils.isEmpty(currentChat.roomKey)) || (currentChat.invitetime != 0 && cancelinvitetime > currentChat.invitetime)) {
            flag = true;
        }
        return flag;
    }

    /**
     * The room key is used as the client message id as well, which lets issueVoipMsg check
     * ChatDBHelper.hasClientMsg before saving the same call again. voiptype is set to 1 on every
     * message built here.
     */
    private static ChatMsg buildVoipMsg(long roomId, String key, long timeStamp, int msgType, String chatFriend, int inviteType) {
        ChatMsg chatMsg = new ChatMsg();
        chatMsg.roomid = roomId;
        chatMsg.key = key;
        chatMsg.setTimeStamp(Long.valueOf(timeStamp));
        chatMsg.setClientMsgID(key);
        chatMsg.setMsgType(Integer.valueOf(msgType));
        chatMsg.invitetype = inviteType;
        chatMsg.voiptype = 1;
        chatMsg.setChatFriend(chatFriend);
        return chatMsg;
    }

    public final void addInviteMsg(long roomId, String roomKey, long inviteTime, boolean isOnline, int msgType, String chatFriend) {
        Logger.debug("111111111", "addInviteMsg:" + isOnline + " " + inviteTime + " " + msgType);
        // Replaces any earlier pending invite outright and resets cancelinvitetime to 0, so
        // addCancelMsg can record a cancel for this room.
        currentChat = new VideoChatMsg();
        currentChat.roomId = roomId;
        currentChat.invitetime = inviteTime;
        currentChat.roomKey = roomKey;
        currentChat.isOnline = isOnline;
        currentChat.cancelinvitetime = 0;
        currentChat.msgType = msgType;
        currentChat.chatFriend = chatFriend;
        // msgType 89 maps to chatType 1 and any other type to 2; issueVoipMsg later passes
        // chatType as the invite type of the cancel message it builds.
        if (msgType == 89) {
            currentChat.chatType = 1;
        } else {
            currentChat.chatType = 2;
        }
    }

    /**
     * Runs in a fixed order: mark cancelled entries, drop voiptype 2 entries, drop the current
     * invite's own entry, then either sync status for an invite received offline or add a cancel
     * message, then save and publish the rest, and finally reset all state.
     */
    public final void issueVoipMsg() {
        Logger.debug("11111111", "issueVoipMsg:aaaa");
        List<ChatMsg> mResqCancelList = new ArrayList<>();
        // The pairing pass needs at least two entries; with a single entry it is skipped and that
        // entry keeps whatever isCancle it already had.
        if (voipMsgList != null && voipMsgList.size() > 1) {
            Logger.debug("1111111", "issueVoipMsg: mResqList.size():" + voipMsgList.size());
            Iterator iterator1 = voipMsgList.iterator();
            ChatMsg chatmsg;
            // The logging call is the loop's update step, so it runs after each next() and logs
            // every entry.
            for (; iterator1.hasNext(); Logger.debug("1111111", "issueVoipMsg:" + chatmsg.key + " " + chatmsg.voiptype)) {
                chatmsg = (ChatMsg) iterator1.next();
            }

            // For each later entry i, every earlier entry k with the same key, a different
            // voiptype and voiptype 1 is added to mResqCancelList. Example: for [A/1, B/1, A/2], i
            // = 2 adds A/1, while B/1 has no partner and is not added.
            for (int i = voipMsgList.size() - 1; i > 0; i--) {
                Logger.debug("1111111", "issueVoipMsg:-" + voipMsgList.get(i).key + " " + voipMsgList.get(i).voiptype);
                for (int k = i - 1; k >= 0; k--) {
                    if (!TextUtils.isEmpty(voipMsgList.get(i).key) && !TextUtils.isEmpty(voipMsgList.get(k).key) && voipMsgList.get(i).key.equals(voipMsgList.get(k).key) && voipMsgList.get(i).voiptype != voipMsgList.get(k).voiptype && voipMsgList.get(k).voiptype == 1) {
                        Logger.debug("1111111", "issueVoipMsg:join-" + voipMsgList.get(k).key + " " + voipMsgList.get(k).voiptype);
                        mResqCancelList.add(voipMsgList.get(k));
                    }
                }
            }

            // Walking backward keeps the remaining indexes valid while removing; each entry with a
            // non-empty key and voiptype 2 is removed.
            for (int j = voipMsgList.size() - 1; j >= 0; j--) {
                Logger.debug("1111111", "issueVoipMsg:--" + voipMsgList.get(j).key + " " + voipMsgList.get(j).voiptype);
                if (!TextUtils.isEmpty(voipMsgList.get(j).key) && voipMsgList.get(j).voiptype == 2) {
                    Logger.debug("1111111", "issueVoipMsg:remove--" + voipMsgList.get(j).key + " " + voipMsgList.get(j).voiptype);
                    voipMsgList.remove(voipMsgList.get(j));
                }
            }
            // Each remaining entry's flag is recomputed, true when its key is in mResqCancelList
            // and false otherwise. Continuing the example, A/1 becomes cancelled and B/1 does not.
            if (voipMsgList != null && voipMsgList.size() > 0 && mResqCancelList.size() > 0) {
                for (int i = 0; i < voipMsgList.size(); i++) {
                    boolean isCancle = false;
                    for (int k = 0; k < mResqCancelList.size(); k++) {
                        if (!TextUtils.isEmpty(voipMsgList.get(i).key) && voipMsgList.get(i).key.equals(mResqCancelList.get(k).key)) {
                            isCancle = true;
                            break;
                        }
                    }

                    voipMsgList.get(i).isCancle = isCancle;
                    Logger.debug("1111111", "issueVoipMsg:---" + voipMsgList.get(i).key + " " + voipMsgList.get(i).voiptype + isCancle);
                }

            }
        }
        // At most one entry matching the current invite's room key is removed, since the branches
        // below deal with currentChat themselves. The break ends the loop right after the removal,
        // because going on with a for-each over an ArrayList after removing from it can throw
        // ConcurrentModificationException.
        if (voipMsgList != null && voipMsgList.size() > 0 && currentChat != null
                && !TextUtils.isEmpty(currentChat.roomKey)) {
            Logger.debug("1111111", "issueVoipMsg1:mVideoChatMsg.roomKey" + currentChat.roomKey);
            for (ChatMsg chatmsg : voipMsgList) {
                if (currentChat.roomKey.equals(chatmsg.key)) {
                    voipMsgList.remove(chatmsg);
                    break;
                }
            }

        }
        Logger.debug("1111111", "issueVoipMsg2:" + voipMsgList.size());
        if (currentChat != null && !TextUtils.isEmpty(currentChat.roomKey)) {
            Logger.debug("1111111", "issueVoipMsg2:" + currentChat.isOnline);
        }
        // An invite received while offline with no recorded cancel triggers a status sync, and the
        // reply is sent to listeners as VoipRoomInfo JSON through onVoipKey.
        if (currentChat != null && !TextUtils.isEmpty(currentChat.roomKey) && !currentChat.isOnline && currentChat.cancelinvitetime == 0) {
            Logger.debug("1111111", "issueVoipMsg2:" + currentChat.cancelinvitetime);
            Long roomID = currentChat.roomId;
            String roomKey = currentChat.roomKey;
            Logger.debug("1111111", "voipLevelSync:");
            if (!TextUtils.isEmpty(roomKey)) {
                // The callback is built with null; its onComplete only runs on the success path of
                // syncStatus, so resp has a non-empty key buffer here.
                syncStatus(roomID.longValue(), roomKey, new MobileInviteCallback<VoipSyncResp>(null) {
                    @Override
                    public void onComplete(int errCode, VoipSyncResp resp) {
                        Gson gson = new Gson();
                        List<VoipStatusItem> cmdList = new ArrayList<>();
                        // Entries whose CmdBuf.Buff is null are skipped, so MemberCount below
                        // counts only decoded status items and can be lower than CmdList.Count.
                        for (int i = 0; i < resp.CmdList.Count; i++) {
                            if (resp.CmdList.List[i].CmdBuf.Buff != null) {
                                DataPacket q = JavaCallC
                                        .BufferToJson("VoipStatusItem", resp.CmdList.List[i].CmdBuf.Buff);
                                VoipStatusItem item = gson.fromJson(q.strJson, VoipStatusItem.class);
                                cmdList.add(item);
                            }
                        }

                        VoipStatusItem aMemberStatus[] = cmdList.toArray(new VoipStatusItem[cmdList.size()]);
                        VoipRoomInfo info = new VoipRoomInfo();
                        info.RoomId = resp.RoomId;
                        info.RoomKey = resp.RoomKey;
                        info.MemberCount = aMemberStatus.length;
                        info.MemberStatus = aMemberStatus;
                        // The RoomType from the sync reply is reported as InviteType.
                        info.InviteType = resp.RoomType;
                        info.SdkKey = resp.SdkKey;
                        info.CallerUserName = resp.CallerUserName;
                        final String json = gson.toJson(info);

                        new CollectionResultHandler(VoipManager.this, json) {
                            @Override
                            protected void onResult(Object key, Collection results) {
                                for (CallbackTarget target : (Collection<CallbackTarget>) results) {
                                    if (target instanceof VoipListener) {
                                        ((VoipListener) target).onVoipKey(json);
                                    }
                                }
                            }
                        };


                    }
                });
            }
        } else if (currentChat != null && !TextUtils.isEmpty(currentChat.roomKey) && !currentChat.isCancleOnline && currentChat.cancelinvitetime > 0) {
            // Otherwise, an invite cancelled while offline becomes a cancelled call message
            // appended to voipMsgList, so the save step below stores it, and listeners get a
            // SimpleVoipRoomInfo through onVoipStatus. An invite that is online with no cancel, or
            // one cancelled while online, takes neither branch.
            Logger.debug("1111111", "issueVoipMsg2:cancle:" + currentChat.roomKey + " " + currentChat.cancelinvitetime + " " + currentChat.chatType);
            // The cancel time becomes the message timestamp and chatType its invite type. The text
            // set below is not what gets saved: the loop further down rebuilds each message and
            // picks its text again from isCancle, roomid and msgType.
            ChatMsg chatMsg = buildVoipMsg(currentChat.roomId, currentChat.roomKey, currentChat.cancelinvitetime, currentChat.msgType, currentChat.chatFriend, currentChat.chatType);
            chatMsg.setContent(CoreManager2.getInstance().getChatModule().chatHelper.getString(23));
            chatMsg.isCancle = true;
            voipMsgList.add(chatMsg);
            DataPacket dataPacket = new DataPacket();
            Gson gson = new Gson();
            SimpleVoipRoomInfo info = new SimpleVoipRoomInfo();
            info.RoomType = currentChat.msgType;
            info.RoomId = currentChat.roomId;
            info.RoomKey = currentChat.roomKey;
            dataPacket.strJson = gson.toJson(info);
            notifyStatusListeners(dataPacket);
        }
        // Entries with voiptype 2 are skipped here; one can only remain when the list held a
        // single entry, because the pairing pass that removes them needs two.
        if (voipMsgList != null && voipMsgList.size() > 0) {
            ArrayList<ChatMsg> msgList = new ArrayList<>();
            for (ChatMsg msg : voipMsgList) {
                Logger.debug("1111111", "issueVoipMsg:!!!!---" + msg.roomid + " " + msg.key + " " + msg.voiptype + " " + msg.getMsgType() + " " + msg.getChatFriend() + " " + msg.isCancle + " " + msg.invitetype);
                if (msg.voiptype != 2) {
                    long roomId = msg.roomid;
                    ChatMsg chatMsg = buildVoipMsg(roomId, msg.key, msg.getTimeStamp().longValue(), msg.getMsgType().intValue(), msg.getChatFriend(), msg.invitetype);
                    // roomId is reused here as the id of the content text
                    if (msg.isCancle) {
                        // Text id by case: cancelled with room id 0 gives 23, cancelled with type
                        // 89 gives 139, other cancelled 137; not cancelled with room id 0 gives
                        // 28, type 89 gives 138, others 136. Example: roomid 42, msgType 89,
                        // isCancle false gives text 138.
                        if (msg.roomid == 0) {
                            roomId = 23;
                        } else {
                            if (msg.getMsgType().intValue() == 89) {
                                roomId = 139;
                            } else {
                                roomId = 137;
                            }
                        }
                    } else if (msg.roomid == 0) {
                        roomId = 28;
                    } else if (msg.getMsgType().intValue() == 89) {
                        roomId = 138;
                    } else {
                        roomId = 136;
                    }
                    chatMsg.setContent(CoreManager2.getInstance().getChatModule().chatHelper.getString((int) roomId));
                    ChatDBHelper chatDBHelper = CoreManager2.getInstance().getChatDBHelper();
                    // A message is saved only if its client id, the room key, is not stored yet
                    // for that chat friend and its server id is 0 or also unknown. It is added to
                    // msgList either way, so a call saved earlier is still published.
                    if (!chatDBHelper.hasClientMsg(chatMsg.getChatFriend(), chatMsg.getClientMsgID()) && (chatMsg.getServerMsgID().intValue() == 0 || !chatDBHelper.hasServerMsg(chatMsg.getChatFriend(), chatMsg.getServerMsgID()))) {
                        chatDBHelper.saveMsg(chatMsg, true, true);
                    }
                    msgList.add(chatMsg);
                }
            }
            // Publishing happens once for the whole batch, after every message has been checked
            // and saved.
            CoreManager2.getInstance().getRecentModule().refreshRecentMsgs();
            CoreManager2.getInstance().getChatModule().notifyNewMsgs(msgList);
            CoreManager2.getInstance().getRecentModule().updateRecentMsgs(msgList, false, false);

        }
        // Both the list and currentChat are reset on every call, so each batch is handled once and
        // a later addCancelMsg for the old room has no pending invite to match.
        voipMsgList.clear();
        currentChat = null;
    }

}
