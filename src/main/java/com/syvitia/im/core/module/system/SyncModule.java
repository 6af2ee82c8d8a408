/*
 * Drives the sync flow into the local database. onNewInit processes an initial sync batch in a
 * background task, and handleSyncTask shows any error message from that task on the UI thread.
 * syncContacts turns received contacts into Friend rows, applies deletions, notifies views and
 * saves the contact sync keys; both this class and NewRealTimeSyncCallable call it. The N2A_
 * methods read and write stored sync keys through SyncDbManager. retryCount is static, so save
 * failures on the init and real-time paths count together.
 */
package com.syvitia.im.core.module.system;

import android.text.TextUtils;
import android.widget.Toast;

import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.android.im.msg.InitResponse;
import com.syvitia.android.im.msg.ModContact;
import com.syvitia.android.im.msg.SyncKey;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.GroupInfoDao;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.SyncKeyInfo;
import com.syvitia.im.core.dao.model.SyncMultiKey;
import com.syvitia.im.core.eventbus.poster.EventPoster;
import com.syvitia.im.core.module.EntityModule;
import com.syvitia.im.core.module.contact.ContactHelper;
import com.syvitia.im.core.module.contact.FriendManager;
import com.syvitia.im.core.module.contact.GroupManager;
import com.syvitia.im.core.module.contact.ContactSortUtils;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;
import com.syvitia.util.Logger;
import com.syvitia.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;
import de.greenrobot.dao.query.QueryBuilder;

public class SyncModule extends EntityModule {
    /**
     * Shared counter: starting from 3, the first three save failures call logout, and each later
     * failure throws instead.
     */
    static int retryCount = 3;

	// ==================================================INIT&SYNC==========================================
	/**
	 * 在后台任务中处理初始化结果
     */
	public synchronized final void onNewInit(final InitResponse response) {
		// Only scheduling happens under the lock. The task body runs later on a background thread,
		// so synchronized does not serialize the batch processing itself.
		Task<Object> task = null;
		task = Task.callInBackground(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				Logger.debug("jsmith NewInit==========resp.nRetCode===" + response.nRetCode);
				// -65535 is handled as a timeout and always logs out. Any other non-zero code is
				// only logged.
				if (response.nRetCode != -65535) {
					if (response.nRetCode == 0) {
						// 清空用户信息列表
						response.modUserInfoList.clear();
						// 联系人信息
						if (syncContacts(true, response.modContactList,
								response.delContactList, response.syncKeyList, -1) < 0) {
                            // On contact failure the batch stops before groups, messages or keys
                            // are touched. The message from the throw path surfaces as a toast
                            // through handleSyncTask.
                            if (retryCount-- > 0)
                                JavaCallC.logout(true);
                            else {
                                final String errorMsg = mContext.getString(R.string.general_abnormal_uninstall_txt);
                                throw new Exception(errorMsg);
                            }
                            return null;
                        }
						// 群组信息
						controller.getGroupManager().saveModGroupInfos(response.modGrouplist, response.iContinueFlag, -1);
						// Group views are refreshed here on the init path; the real-time path
						// saves groups without this call.
						controller.getGroupManager().refreshView();

						// 保存聊天消息
						ArrayList<String> allImportantChat = new ArrayList<String>();
						// Message keys (cmdId 2) are saved only when messages are stored without
						// error. Contact keys (cmdId 4) were already saved inside syncContacts.
						if (controller.getMsgHandler().handleRecvMsgs(response.addMsgList, allImportantChat, true, false) >= 0) {
							controller.getSyncDbManager().saveSyncKeys(2,
									response.syncKeyList);
						}

						// 保存群聊消息读取到的用户信息
						controller.getMsgHandler().handlePushSysMsgs(
								response.MsgAuthorList, allImportantChat);
						// 检测联系人聊天记录
						controller.getNoticeModule().notifyMsgIds(allImportantChat);

                        // Set on every successful batch. The chat list is finished and new syncs are
                        // let through again (registration blocked them) only on the last batch, when
                        // iContinueFlag is 0.
                        controller.getBusinessModule().setRecvingMsg(true);
						if (response.iContinueFlag == 0) {
							controller.getChatListModule().refreshRecentMsgs();
							JavaCallC.SetNewSyncBlock(false);
						}
						// On a last batch that also carries messages, both this block and the one
						// above refresh recent messages. The event is posted only when messages or
						// authors arrived.
						if (response.addMsgList != null && !response.addMsgList.isEmpty() || (response.MsgAuthorList != null && !response.MsgAuthorList.isEmpty())) {
							controller.getChatListModule().refreshRecentMsgs();
							controller.getChatListModule();

							EventPoster.postNewMessages();
						}
					} else { // 失败
						Logger.error("jsmith onInitSync,resp.nRetCode = " + response.nRetCode);
					}

				} else {
					Logger.error("NewInit==========TimeOut===1");

					// A timeout logs out without touching retryCount.
					JavaCallC.logout(true);
				}
				return null;
			}
		});
		// Bolts runs a continuation even when the task has already finished, so attaching it after
		// the task starts still catches every outcome.
		handleSyncTask(task);
	}

	/**
	 * Stops new syncs from starting until a later sync result unblocks them.
	 */
	public final void stopSync() {
		JavaCallC.SetNewSyncBlock(true);
	}

	/**
	 * Clears the flag that marks this account as the one last logged in.
	 */
	public final void clearSync() {
		controller.getSyncDbManager().resetLoginFlag();
	}

	/**
	 * 版本不高于1000000020时重置cmdId为32的SyncKey
	 */
	public static void resetSyncKey(int inodeVersion) {
		// At or below this version, the cmdId 32 key is reset to zero current and max values;
		// saveSyncKeys keeps that entry because its type matches 32. Newer versions leave the
		// stored keys alone.
		if (inodeVersion <= 1000000020) {
			ArrayList<SyncKey> syncKeyList = new ArrayList<SyncKey>();
			SyncKey syncKey = new SyncKey();
			syncKey.iCmdId = 32;
			syncKey.iCurrKey = 0;
			syncKey.iMaxKey = 0;
			syncKeyList.add(syncKey);
			// The method is static, so the manager comes from the CoreManager2 singleton rather
			// than from controller.
			CoreManager2.getInstance().getSyncDbManager().saveSyncKeys(32, syncKeyList);
		}
	}

	public final void handleSyncTask(Task<Object> task) {
		task.continueWith(new Continuation<Object, Object>() {
			@Override
			public Object then(Task<Object> t) throws Exception {
				// Runs on the UI thread, as Toast needs. Errors with a null or empty message are
				// dropped silently, others are toasted and logged, and returning null stops the
				// error from propagating further.
				Exception error = t.getError();
				if (error != null) {
					String errorMsg = error.getMessage();
                    if (TextUtils.isEmpty(errorMsg))
					    return null;

                    Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
                    Logger.warn("SyncModule", "jsmith Auth Error" + errorMsg);
				}

				return null;
			}
		}, Task.UI_THREAD_EXECUTOR, null);
	}

	/**
	 * 处理联系人与会话更新
	 */
	public final int syncContacts(final boolean isInit, final ArrayList<ModContact> modContacts, final ArrayList<String> delContacts, final ArrayList<SyncKey> syncKeyList, int mNopt) {
        ArrayList<Friend> friendList = null;
		// result stays -1 unless every step in the try block completes. A thrown exception is only
		// logged, and the notifications below still run.
		int result = -1;
        try{
            // 处理联系人
            // 某些时候modContacts里有null出现导致崩溃
            if (modContacts != null && modContacts.size() != 0) {
                // 新增/修改联系人
                ArrayList<Friend> newFriends = new ArrayList<Friend>();
				Logger.debug("ContactTest,SyncStart==============,Time====" + TimeUtil.now() + "...ModContact()========isInit=true; modContacts.size=" + modContacts.size());
                int size = modContacts.size();
                for (int i = 0; i < size; i++) {
                    ModContact dbContact = modContacts.get(i);
                    // Null entries are skipped, so newFriends can be shorter than modContacts.
                    if (dbContact != null) {
                        Friend friend = new Friend();
                        friend.setAddTime(dbContact.iAddTime);
                        friend.setBirthDay(dbContact.iBirthDay);
                        friend.setBirthMonth(dbContact.iBirthMonth);
                        friend.setBirthYear(dbContact.iBirthYear);
                        friend.setBitMask(dbContact.iBitMask);
                        friend.setBitVal(dbContact.iBitVal);
                        friend.setContactType(dbContact.iContactType);
                        friend.setFBUserID(dbContact.llFBUserID);
                        friend.setFriendSource(dbContact.iSource);
                        friend.setLinkId(dbContact.tLinkId);
                        friend.setNickName(dbContact.mNickName);
                        friend.setPcCity(dbContact.mCity);
                        friend.setPcCountry(dbContact.mCountry);
                        friend.setPcCoverImgMD5(dbContact.strCoverImgMd5);
                        friend.setPcHeadImgMd5(dbContact.strHeadImgMd5);
                        friend.setPcMobile(dbContact.strPhone);
                        friend.setPcProvince(dbContact.mProvince);
                        friend.setPcSignature(dbContact.mSignature);
                        friend.setPcSmallImgUrl(dbContact.pcSmallImgUrl);
                        friend.setPcVKUid(dbContact.pcVKUid);
                        friend.setPyInitial(dbContact.mNNPinyinINI);
                        friend.setQuanPin(dbContact.mNNPinyinFull);
                        friend.setRemark(dbContact.mRemark);
                        friend.setRmPyInitial(dbContact.mRMPinyinINI);
                        friend.setRmPyquanPin(dbContact.mRMPinyinFull);
                        friend.setSex(dbContact.mSex);
                        friend.setUserName(dbContact.mUserName);
                        friend.setVerifyFlag(dbContact.iVerifyFlag);
                        // 有备注时按备注排序，否则按昵称排序
                        String quanPin = !TextUtils.isEmpty(dbContact.mRemark) ? dbContact.mRMPinyinFull
                                : dbContact.mNNPinyinFull;
                        // The display name falls back from remark to nickname, and group-link
                        // contacts use a type label instead. For example, an empty remark and the
                        // nickname "Ann" give "Ann", and the CN order then uses the nickname's
                        // full pinyin.
                        String displayName = dbContact.mRemark;
                        if (TextUtils.isEmpty(displayName)) {
                            displayName = dbContact.mNickName;
                        }
                        if (ContactNameUtil.isGroupLinkContact(friend)) {
                            displayName = ContactNameUtil.getContactTypeLabel(friend);
                        }
                        // The CN order comes from pinyin, while the EN and RU orders come from the
                        // display name, so adding a remark changes all three keys.
                        friend.setOrderByLetterCN(ContactSortUtils.letterToOrder(quanPin));
                        friend.setOrderByLetterEN(ContactSortUtils.letterToOrder(displayName));
                        friend.setOrderByLetterRU(ContactSortUtils.textToOrderRu(displayName));
                        newFriends.add(friend);
						Logger.debug("ContactTest,Time====" + TimeUtil.now()+"; contact.mUserName =" + dbContact.mUserName);
                    }
                }
				Logger.debug("ContactTest,SyncEnd========================");
                // 保存联系人
                ContactHelper.getFriendDao().insertOrReplaceInTx(newFriends);
                // friendList stays null when no contacts were modified, and it is passed on as
                // null to the contact module and the notifications.
                friendList = newFriends;
            }

			// 删掉Sync的联系人
			ContactHelper.deleteContacts(delContacts);
			controller.getContactModule().onFriendsSynced(friendList);
            // 删除被删联系人对应的群信息
            GroupManager groupManager = controller.getGroupManager();
            // Group rows whose id matches a deleted contact name are removed. groupListDirty is set
            // even when nothing matched.
            QueryBuilder.internalCreate(CoreManager2.getInstance().getDbModule().getUserDaoSession().groupInfoDao)
                    .where(GroupInfoDao.Properties.GroupId.in(delContacts.toArray())).buildDelete().executeDeleteWithoutDetachingEntities();
            groupManager.groupListDirty = true;
			result = 0;
        }catch (Exception e){
            Logger.error("jsmith modContact, e.getMessage : " + e.getMessage());
        }

		// These flags are computed even after a failure, so views are notified of whatever was
		// saved before the exception.
		boolean isAdds = friendList != null && friendList.size()>0;
		boolean isDeletes = delContacts != null && delContacts.size()>0;
		Logger.info("sync", "mod: " + isAdds + " del: " + isDeletes + " opt: " + mNopt);
		FriendManager friendManager = controller.getFriendManager();
		if (isAdds || isDeletes) {
			// 通知视图刷新
			friendManager.notifyContactsReloaded();
			friendManager.notifyFriendsUpdated(friendList);
			CoreManager2.getInstance().getChatListModule();
			EventPoster.postContactsChanged();
		}
		// mNopt selects extra notifications. -1 (the init path) and 1 add nothing. 2 reports
		// deleted names, 3 reports saved friends, and 4 does both and also saves asynchronously.
		// Any other value adds nothing.
		switch (mNopt) {
			case -1:
				break;
			case 1:
				break;
			case 2:
				if (isDeletes)
					friendManager.notifyFriendNamesChanged(delContacts);
				break;
			case 3:
				if (isAdds)
					friendManager.notifyFriendsSaved(friendList);
				break;
			case 4:
				if (isAdds) {
					friendManager.notifyFriendsSaved(friendList);
					// the screens that changed a contact's bits hear it from the contact module
					controller.getContactModule().saveFriendsAsync(friendList);
				}
				if (isDeletes)
					friendManager.saveFriendNames(delContacts);
				break;
		}

		// Contact keys (cmdId 4) advance only on success, so a failed batch leaves the stored key
		// for the next sync.
		if (result == 0)
			controller.getSyncDbManager().saveSyncKeys(4, syncKeyList);
		return result;
	}

	/**
	 * 返回最近保存的SyncKey当前值 <br/>
	 * 没有保存记录时返回与传入长度相同的全0数组
	 */
	public final int[] N2A_GetLastCurrSyncKey(int[] iCmdId) {
		// The length follows the rows found, not iCmdId. Asking for cmdIds {2, 4, 32} with only 2
		// stored gives one element, and with none stored gives three zeros.
		List<SyncKeyInfo> list = controller.getSyncDbManager().loadSyncKeys(iCmdId);
		int[] currKeyList;
		if(list == null || list.isEmpty()){
			currKeyList = new int[iCmdId.length];
		}else{
			currKeyList = new int[list.size()];
			for (int i = 0; i < list.size(); i++) {
				currKeyList[i] = list.get(i).getCurrKey();
			}
		}
		return currKeyList;
	}

	/**
	 * 返回最近保存的SyncKey最大值 <br/>
	 * 没有保存记录时返回与传入长度相同的全0数组
	 */
	public final int[] N2A_GetLastMaxSyncKey(int[] iCmdId) {
		// Built like the current-key query but reading max values, with the same length rules.
		List<SyncKeyInfo> list = controller.getSyncDbManager().loadSyncKeys(iCmdId);
		int[] maxKeyList;
		if(list == null || list.isEmpty()){
			maxKeyList = new int[iCmdId.length];
		}else{
			maxKeyList = new int[list.size()];
			for (int i = 0; i < list.size(); i++) {
				maxKeyList[i] = list.get(i).getMaxKey();
			}
		}
		return maxKeyList;
	}

	/**
	 * 保存最近SyncKey操作
	 */
	public final void N2A_SetLastSyncKey(int[] iCmdId, int[] updateCurrSyncKeyList, int[] updateMaxSyncKeyList) {
		// Delegates directly, so the row count is set by the length of updateMaxSyncKeyList.
		controller.getSyncDbManager().saveSyncKeyValues(iCmdId, updateCurrSyncKeyList, updateMaxSyncKeyList);
	}

	/**
	 * 获取 Multi Chat Sync CurrentKey
	 */
	public final int N2A_GetSyncMultiCurrKey(int cmdID, String chatroomName) {
		SyncMultiKey key = controller.getSyncDbManager().loadMultiSyncKey(cmdID, chatroomName);
		// 0 stands for no stored key. It is also the result without an account, since the load
		// then returns null.
		return key == null ? 0 : key.getCurrKey();
	}

	/**
	 * set Multi Chat Sync CurrentKey
	 */
	public final int N2A_SetSyncMultiCurrKey(int cmdID, String chatroomName, int currentKey, int maxKey) {
		// Returns the row id from insertOrReplace, or 0 when there is no account.
		return controller.getSyncDbManager().saveMultiSyncKey(cmdID, chatroomName, currentKey, maxKey);
	}

}
