/*
 * Applies one real-time sync batch. A non-zero return code is only logged. Otherwise user info and
 * contacts are saved first, and if either fails the batch stops there and either logs out or
 * throws. On success it saves group info, then stores received messages and, only if that store
 * succeeds, the message sync keys (cmdId 2). When the batch carried messages or authors, it
 * refreshes the chat list and posts the new-messages event. Any exception from call reaches
 * whoever runs this Callable.
 */
package com.syvitia.im.core.module.system;

import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.android.im.msg.NewSyncData;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.im.core.eventbus.poster.EventPoster;
import com.syvitia.util.Logger;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class NewRealTimeSyncCallable implements Callable<Object> {

    final SyncModule syncModule;
    final NewSyncData data;

    public NewRealTimeSyncCallable(SyncModule owner, NewSyncData data) {
        this.syncModule = owner;
        this.data = data;
    }

    @Override
    public Object call() throws Exception {
        // controller可能尚未初始化
        if (syncModule.controller == null) {
            // Returning early drops the whole batch, so nothing is saved and no sync key advances.
            return null;
        }

        if (data.nRetCode != 0) { // 失败
            Logger.error("jsmith onNewRealTimeSync, resp.nRetCode = " + data.nRetCode);

        } else {
            int saveUserInfoResule = 0;
            // 处理用户信息
            saveUserInfoResule = syncModule.controller.getAccountManager().applyModUserInfoList(data.modUserInfoList,
                    data.syncKeyList);
            // 处理联系人
            boolean isContactDone = syncModule.syncContacts(true, data.modContactList,
                    data.delContactList, data.syncKeyList, data.nOpt) >= 0;

            if (!isContactDone || saveUserInfoResule < 0) { // 保存失败，重新登录
                // retryCount is static in SyncModule and shared with the init path. With
                // post-decrement from 3, the first three failures log out and the fourth throws,
                // and the count keeps going negative after that.
                if (SyncModule.retryCount-- > 0)
                    JavaCallC.logout(true);
                else {
                    final String errorMsg = syncModule.mContext.getString(R.string.general_abnormal_uninstall_txt);
                    // The exception carries the localized resource text as its message.
                    throw new Exception(errorMsg);
                }
            } else {
                // 群信息
                syncModule.controller.getGroupManager().saveModGroupInfos(data.modGrouplist, data.iContinueFlag, data.nOpt);

                // 保存聊天消息
                ArrayList<String> allImportantChat = new ArrayList<String>();
                // The cmdId 2 keys are written only when message handling returns a non-negative
                // result, so a failed store leaves the previously saved key in place. The init
                // path passes true as the first flag here.
                if (syncModule.controller.getMsgHandler().handleRecvMsgs(data.addMsgList, allImportantChat, false, false) >= 0) {
                    syncModule.controller.getSyncDbManager().saveSyncKeys(2, data.syncKeyList);
                }

                // 保存群聊消息读取到的用户信息
                syncModule.controller.getMsgHandler().handlePushSysMsgs(data.MsgAuthorList, allImportantChat);

                // allImportantChat has been filled by both handler calls above before it is passed
                // on here.
                syncModule.controller.getNoticeModule().notifyMsgIds(allImportantChat);

                if ((data.addMsgList != null && !data.addMsgList.isEmpty()) || (data.MsgAuthorList != null && !data.MsgAuthorList.isEmpty())) {
                    syncModule.controller.getChatListModule().refreshRecentMsgs();
                    syncModule.controller.getChatListModule();
                    EventPoster.postNewMessages();
                    // Reached only inside the new-messages branch, so a last batch without
                    // messages or authors does not lift the sync block here.
                    if (data.iContinueFlag == 0)
                        JavaCallC.SetNewSyncBlock(false);
                }
            }
        }
        return null;
    }

}
