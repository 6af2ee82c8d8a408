/*
 * Handles a status sync started by removeStatusFor and moves the call screen to match the reply.
 * The command buffers are parsed into VoipStatusItem objects and turned into beans by
 * buildStatusBeans. For a one-to-one call (roomId 0), the first entry belonging to another user
 * selects one of several screen transitions, and the ringtone is stopped afterwards in every case.
 * For a group call the screen is reset when no member is active and refreshed otherwise.
 */
package com.syvitia.android.linkmessenger.ui.chat.video.permission;

import android.util.Log;

import com.google.gson.Gson;
import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.model.ChatVideoStatusBean;
import com.syvitia.android.linkmessenger.utils.ToastUtil;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.api.model.VoipStatusItem;
import com.syvitia.im.core.api.model.response.VoipSyncResp;
import com.syvitia.im.core.module.listener.ListenerRegistry;
import com.syvitia.im.core.storage.CallbackBase;

import java.util.ArrayList;
import java.util.List;

/** 同步消息 */
final class SyncStatusCallback extends CallbackBase<VoipSyncResp> {
    final SyncStatusCallable callable;

    SyncStatusCallback(SyncStatusCallable syncstatuscallable, ListenerRegistry listenerregistry) {
    	super(listenerregistry);
        callable = syncstatuscallable;
    }

    @Override
    public void onResult(int error, VoipSyncResp data) {
        Gson gson = new Gson();

        List<VoipStatusItem> item = new ArrayList<VoipStatusItem>();
        for (int i = 0; i < data.CmdList.Count; i++) {
            VoipStatusItem statusItem = gson.fromJson(JavaCallC.BufferToJson("VoipStatusItem", data.CmdList.List[i].CmdBuf.Buff).strJson, VoipStatusItem.class);
            item.add(statusItem);
        }

        String fromUserName = data.CallerUserName;
        VoipStatusItem[] items = item.toArray(new VoipStatusItem[item.size()]);
        List<ChatVideoStatusBean> beens = callable.presenter.buildStatusBeans(items, callable.roomId, fromUserName); //初始化页面数据
        if (callable.roomId == 0) {
            // If every entry belongs to this user, the switch reads the Status of this newly
            // created item.
            VoipStatusItem statusSelf = new VoipStatusItem();
            String userName = ImCoreProvider.getInstance().getAccountModule().getUserName();
            // statusSelf takes the first entry whose user name is not this user's, and the loop
            // stops there.
            for (VoipStatusItem oldTtem : item) {
                if (!oldTtem.Username.equals(userName)) { //不是自己
                    statusSelf= oldTtem;
                    Log.d("11111111111", "getVoipSync:state:" + statusSelf.Status);
                    break;
                }
            }

            switch (statusSelf.Status) {
                // Status 1 or 5: the view gets the member list and the countdown timer is
                // cancelled.
                case 1:
                case 5:
                    if(callable.presenter.view != null) {
                        callable.presenter.view.onStatusUserLoaded(beens, callable.roomId, data.RoomType);
                    }
                    callable.presenter.hideStatusPanel();
                    break;
                // Status 2: after the toast, the refusal is saved with call true, the call is shut
                // down on the server and the view is reset at once.
                case 2:
                    ToastUtil.showToastRes(R.string.chat_voicesim_txt_refusetips2);
                    //记录信息
                    callable.presenter.saveCallMessage(callable.roomId, statusSelf.Username, data.RoomType, callable.presenter.getContext().getString(R.string.chat_voice_msg_refuseed), true);
                    callable.presenter.clearStatusFor(callable.roomId, callable.roomKey);
                    callable.presenter.startCountdown(0, true, null);
                    break;

                // Status 6: the view is shown and toggled, the ringtone is stopped, the busy sound
                // plays once through SoundPool and the message is saved. A countdown of 4 then
                // resets the view on about the 6th one-second tick (5 counting ticks, then the
                // reset tick).
                case 6:
                    //忙线中
                    ToastUtil.showToastRes(R.string.chat_voicesim_txt_busytips);
                    if(callable.presenter.view != null) {
                        callable.presenter.view.onStatusShown();
                        callable.presenter.view.onStatusToggled(true);
                    }
                    callable.presenter.stopStatusTimer();
                    callable.presenter.setStatusMode(R.raw.busy);
                    callable.presenter.saveCallMessage(callable.roomId, statusSelf.Username, data.RoomType, callable.presenter.getContext().getString(R.string.chat_voice_msg_busy), false);
                    callable.presenter.startCountdown(4, false, null);
                    break;
                // Status 4 only raises both flags, and only when the view already holds some
                // beans.
                case 4:
                    if(callable.presenter.view != null) {
                        List<ChatVideoStatusBean> oldBeans = callable.presenter.view.getStatusBeans();
                        if (oldBeans != null && oldBeans.size() > 0) {
                            callable.presenter.view.onStatusFlagsChanged(true, true);
                        }
                    }
                    break;
                // Status 8 clears isConnected, cancels the countdown and gives the view the peer's
                // UId with the beans; status 7 instead sets isConnected and adds the beans.
                case 8:
                    //重新连接
                    VoipCallPresenter.isConnected = false;
                    callable.presenter.hideStatusPanel();
                    ToastUtil.showToastRes(R.string.chat_voicesim_txt_reconnecttips);
                    if(callable.presenter.view != null) {
                        callable.presenter.view.onStatusPageLoaded((int) statusSelf.UId, beens, data.RoomType);
                    }
                    break;
                case 7:
                    //连接中
                    VoipCallPresenter.isConnected = true;
                    if(callable.presenter.view != null) {
                        callable.presenter.view.onStatusAdded(beens);
                    }
                    break;
                // Status 11 clears the view. Other values, including 3, change nothing before the
                // ringtone stop below.
                case 11:
                    if(callable.presenter.view != null) {
                        callable.presenter.view.onStatusCleared();
                    }
                    break;
                default:
                    break;
            }
            // This runs for every status, so the ringtone player stops even in case 6, whose busy
            // sound plays through SoundPool and is not affected.
            callable.presenter.stopStatusTimer();
        } else {
            // Group call: the same rule as in SyncSelfCallback, where beans in status 1, 3, 5 or 7
            // count as active.
            if(VoipCallPresenter.isNoneActive(beens)) { //群组
                callable.presenter.startCountdown(0, true, null);
            } else if (callable.presenter.view != null) {
                callable.presenter.view.onStatusUserLoaded(beens, callable.roomId, data.RoomType);
            }
        }
    }
}
