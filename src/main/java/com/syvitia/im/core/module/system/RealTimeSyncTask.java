/*
 * Applies one real-time sync response, run as a Callable. It applies account updates, then
 * contacts, then group info and new messages. After that it raises notifications and red dots.
 * Progress is stored as sync keys: command 1 is saved after each accepted account update, and
 * command 2 is saved after messages are saved. A failed account or contact step skips everything
 * after it and either logs out or, once the shared SyncModule.retryCount is used up, throws.
 */
package com.syvitia.im.core.module.system;

import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.android.im.msg.ModUserInfo;
import com.syvitia.android.im.msg.NewSyncData;
import com.syvitia.android.im.msg.SyncKey;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.im.core.eventbus.redot.RedotManager;
import com.syvitia.im.core.module.account.AccountModule;
import com.syvitia.utils.AppLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Callable;

/** 异步实时的新Sync任务 */
public final class RealTimeSyncTask implements Callable<Void> {

    final NewSyncData syncData;
    final SyncModule syncModule;

    public RealTimeSyncTask(SyncModule syncModule, NewSyncData newSync) {
        this.syncModule = syncModule;
        this.syncData = newSync;
    }

    @Override
    public Void call() throws Exception {
        // Without a core no module can be reached, so the task does nothing.
        if (syncModule.core == null) {
            return null;
        }

        // A non-zero server return code only gets logged further down; nothing is applied.
        if (syncData.nRetCode == 0) {
            AppLogger.debugLink("onNewRealTimeSync==========1");
            int iRetUidNN = 0;
            AccountModule accountModule = syncModule.core.getAccountModule();
            ArrayList<ModUserInfo> modUserInfoList = syncData.modUserInfoList;
            ArrayList<SyncKey> syncKeyList = syncData.syncKeyList;
            if (modUserInfoList != null && !modUserInfoList.isEmpty()) {
                Iterator<ModUserInfo> iterator = modUserInfoList.iterator();
                while (iterator.hasNext()) {
                    ModUserInfo item = iterator.next();
                    // A result of -1 marks a rejected update; it sets iRetUidNN to -1 and stops
                    // the loop, which later blocks the group and message steps.
                    long iRetUid = accountModule.updateAccountFromServer(item, 0);
                    if (iRetUid != -1) {
                        if (syncKeyList != null && !syncKeyList.isEmpty()) {// 处理key
                            // Only keys with command id 1 are stored here, and they are stored
                            // again for each accepted user entry.
                            accountModule.core.getSysDbModule().saveSyncKeys(1, syncKeyList);
                        }
                    } else {
                        iRetUidNN = -1;
                        break;
                    }
                }
            }
            AppLogger.debugLink("onNewRealTimeSync==========2");
            // Contacts are synced even if an account update failed; the two results are checked
            // together just below.
            int iContactResult = syncModule.syncContacts(true, syncData.modContactList, syncData.delContactList, syncData.syncKeyList, syncData.nOpt);

            // Both results must be non-negative: for example, a contact result of 0 with iRetUidNN
            // 0 continues, while either one at -1 takes the retry branch.
            if (iContactResult >= 0 && iRetUidNN >= 0) {
                AppLogger.debugLink("onNewRealTimeSync==========3");
                syncModule.core.getGroupContactManager().updateGroupInfos(syncData.modGrouplist, syncData.iContinueFlag, syncData.nOpt);
                ArrayList<String> unReadList = new ArrayList<String>();
                AppLogger.debugLink("onNewRealTimeSync==========4");
                // Command-2 sync keys are saved only when saving the added messages returns a
                // non-negative value, so a failed save leaves the stored key unchanged.
                if (syncModule.core.getBusinessModule().saveAddMsgs(syncData.addMsgList, unReadList, false, false) >= 0) {
                    AppLogger.debugLink("onNewRealTimeSync==========5");
                    syncModule.core.getSysDbModule().saveSyncKeys(2, syncData.syncKeyList);
                }
                AppLogger.debugLink("onNewRealTimeSync==========6");
                syncModule.core.getBusinessModule().onPushSystemMsgs(syncData.MsgAuthorList, unReadList);
                AppLogger.debugLink("onNewRealTimeSync==========7");
                syncModule.core.getNotificationModule().notifyMsgIds(unReadList);
                AppLogger.debugLink("onNewRealTimeSync==========8");
                // Recent chats are refreshed and the desktop red dot is posted only when added
                // messages or system message entries arrived.
                if ((syncData.addMsgList == null || syncData.addMsgList.isEmpty())
                        && (syncData.MsgAuthorList == null || syncData.MsgAuthorList.isEmpty())) {
                    AppLogger.debugLink("onNewRealTimeSync==========9");
                } else {//有消息未读 RedOT
                    AppLogger.debugLink("onNewRealTimeSync==========10");
                    syncModule.core.getChatRoomModule().refreshRecentMsgs();
                    syncModule.core.getRedotManager();
                    RedotManager.postDesktopMsgRed();
                }
            } else {
                // retryCount is static and post-decremented, so it is checked before it drops: at
                // 1 the test fails, it becomes 0 and the app logs out; the next failure sees 0 and
                // throws with the localized message.
                if (SyncModule.retryCount-- <= 0) {
                    String reason = syncModule.mContext.getString(R.string.general_abnormal_uninstall_txt);
                    throw new Exception(reason);
                }
                //异常，需自动重新登陆一次。
                JavaCallC.logout(true);
            }
        } else {
            AppLogger.errorLink("zhangsan onNewRealTimeSync, resp.nRetCode = " + syncData.nRetCode);
        }

        return null;
    }

}
