/*
 * Handles a status sync started by refreshStatusFor. Each command buffer in the reply is converted
 * to JSON by JavaCallC and parsed with Gson into a VoipStatusItem, and buildStatusBeans turns the
 * items into beans. A one-to-one call (roomId 0) is then judged by this user's own entry and by
 * whether another member is still active. A group call either resets the screen when nobody is
 * active or hands the beans to the view.
 */
package com.syvitia.android.linkmessenger.ui.chat.video.permission;

import android.util.Log;

import com.google.gson.Gson;
import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.android.linkmessenger.model.ChatVideoStatusBean;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.api.model.VoipStatusItem;
import com.syvitia.im.core.api.model.response.VoipSyncResp;
import com.syvitia.im.core.module.listener.ListenerRegistry;
import com.syvitia.im.core.storage.CallbackBase;

import java.util.ArrayList;
import java.util.List;

/** 同步个人消息 */
final class SyncSelfCallback extends CallbackBase<VoipSyncResp> {
    final SyncSelfCallable callable;

    SyncSelfCallback(SyncSelfCallable syncselfcallable, ListenerRegistry listenerregistry) {
    	super(listenerregistry);
        callable = syncselfcallable;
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
        // buildStatusBeans also reports this user's UId to the view through onStatusIndexChanged,
        // so it matters even in the one-to-one branch, which does not use the beans.
        List<ChatVideoStatusBean> beens = callable.presenter.buildStatusBeans(items, callable.roomId, fromUserName);
        Log.d("11111111111", "getVoipSelfSync:" + item.size());
        if (callable.roomId == 0) {
            //判断是否可以结束 自己状态(自己为底)
            boolean hasOnLine = false;
            String userName = ImCoreProvider.getInstance().getAccountModule().getUserName();
            // sequence ends as the UId of the last other member in the list, and stays 0 when
            // there is none.
            long sequence = 0;
            for (VoipStatusItem oldTtem : item) {
                if (!oldTtem.Username.equals(userName)) { //不是自己
                    sequence = oldTtem.UId;
                }
                // Another member counts as active unless its status is 1, 3, 5, 7 or 8. For
                // example, a peer at status 2 sets hasOnLine and a peer at status 3 does not.
                if (!oldTtem.Username.equals(userName) && oldTtem.Status != 1
                        && oldTtem.Status != 3
                        && oldTtem.Status != 5
                        && oldTtem.Status != 7
                        && oldTtem.Status != 8) {
                    hasOnLine = true;
                }
            }

            // If no entry carries this user's name, the loop ends without any view call.
            for (VoipStatusItem oldTtem : item) {
                Log.d("11111111111", "getVoipSelfSync:selfStatus:" + oldTtem.Username + " " + oldTtem.Status);
                if (oldTtem.Username.equals(userName)) {
                    // With this user at status 1, 5, 7 or 8, an active peer ends in
                    // onStatusRefreshing, and with no active peer control falls through to the
                    // single-line branch below. Any other own status ends in onStatusRefreshed.
                    if (oldTtem.Status == 1
                            || oldTtem.Status == 5
                            || oldTtem.Status == 7
                            || oldTtem.Status == 8) {
                        if (hasOnLine) {
                            if (callable.presenter.view != null) {
                                callable.presenter.view.onStatusRefreshing();
                            }
                            return;
                        }
                    } else {
                        if (callable.presenter.view != null) {
                            callable.presenter.view.onStatusRefreshed();
                        }
                        return;
                    }
                    if (callable.presenter.view != null) {
                        //单线
                        VoipCallPresenter.isConnected = false;
                        // isConnected is cleared only when a view exists. The view then gets the
                        // last peer's UId, which is 0 if the list held only this user.
                        callable.presenter.view.onStatusCountChanged((int) sequence);
                    }
                    return;
                }
            }
        } else {
            //多线
            if(VoipCallPresenter.isNoneActive(beens)) {
                // When no bean is in status 1, 3, 5 or 7, startCountdown with delay 0 resets the
                // view at once and sets isBusy back to true.
                callable.presenter.startCountdown(0, true, null);
            } else {
                if(callable.presenter.view != null) {
                    callable.presenter.view.onStatusUserLoaded(beens, callable.roomId, data.RoomType);
                }
            }
        }
    }
}
