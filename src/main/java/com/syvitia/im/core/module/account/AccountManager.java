/*
 * Keeps the current account's profile row both in memory and in the local greenDAO database. It
 * turns server pushes, profile updates and plug-bind replies into AccountCallback notifications.
 * The cached accountInfo is reloaded lazily from the AccountHelpInfo row flagged as last login,
 * but only when the cache is null or accountChanged is set, so writers set that flag and readers
 * go through reloadAccountInfo or getAccountInfo. Listener calls are queued with submitTask.
 * Profile edits leave through the native JavaCallC bridge, and image uploads go through
 * WebProxyTaskManager.
 */
package com.syvitia.im.core.module.account;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.android.im.msg.DataPacket;
import com.syvitia.android.im.msg.ModUserInfo;
import com.syvitia.android.im.msg.SyncKey;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.api.ApiCallback;
import com.syvitia.im.core.api.ApiClient;
import com.syvitia.im.core.api.model.base.JniResponse;
import com.syvitia.im.core.api.model.request.PlugBindOptRequest;
import com.syvitia.im.core.callback.CallbackTarget;
import com.syvitia.im.core.callback.ServerNotifyAdapter;
import com.syvitia.im.core.callback.account.AccountCallback;
import com.syvitia.im.core.command.ProtocolCommand;
import com.syvitia.im.core.dao.AccountHelpInfoDao;
import com.syvitia.im.core.dao.AccountInfoDao;
import com.syvitia.im.core.dao.model.AccountHelpInfo;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.AccountSetting;
import com.syvitia.im.core.module.EntityModule;
import com.syvitia.im.core.module.account.model.ServerNotify;
import com.syvitia.im.core.module.system.SystemConfig;
import com.syvitia.im.core.module.system.WebProxyTaskManager;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.task.EntityBatchTask;
import com.syvitia.im.core.task.TaskCallback;
import com.syvitia.util.FileUtils;
import com.syvitia.util.Logger;
import com.syvitia.util.TimeUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The anonymous TaskCallbacks below cast each CallbackTarget to AccountCallback, so every listener
 * registered on this module must implement that interface.
 */
public class AccountManager extends EntityModule<AccountCallback> {

    /**
     * Cached current account, which may be null. loadAccountByName and loadAccountByAccountName
     * overwrite it directly, and the new row stays cached until accountChanged forces a reload.
     */
    public AccountInfo accountInfo;
    /**
     * Set after a profile write so that the next reloadAccountInfo queries the database again
     * instead of returning the cached object.
     */
    public boolean accountChanged = false;

    /**
     * Re-reads only when nothing is cached or accountChanged is set. It finds the last-login help
     * row, then the AccountInfo with the same user name. With no help row the cache becomes null.
     * The flag is cleared on every call, whether or not a reload happened.
     */
    public final void reloadAccountInfo() {
        if (accountInfo == null || accountChanged) {
            Logger.debug("AccountModule", "refreshAccountData: reload");
            AccountHelpInfo accountHelpInfo = loadAccountHelpInfo();
            if (accountHelpInfo != null) {
                AccountInfoDao dao = core.getSystemCoreModule().sysDaoSession.accountInfoDao;
                String userName = accountHelpInfo.getUserName();
                Query<AccountInfo> query = dao.queryBuilder().where(AccountInfoDao.Properties.UserName.eq(userName)).build();
                Logger.debug("AccountModule", "refreshAccountData: " + userName);
                // unique() gives null when no row matches; greenDAO throws when more than one
                // matches.
                accountInfo = query.unique();
            } else {
                accountInfo = null;
            }
        }
        accountChanged = false;
    }

    public final AccountInfo getAccountInfo() {
        reloadAccountInfo();
        return accountInfo;
    }

    /**
     * Queries the single help row whose IsLastLogin equals 1. hasNoPassword and getLocalUserId use
     * it directly, bypassing the accountInfo cache.
     */
    private AccountHelpInfo loadAccountHelpInfo() {
        AccountHelpInfoDao dao = core.getSystemCoreModule().sysDaoSession.accountHelpInfoDao;
        return (AccountHelpInfo) dao.queryBuilder().where(AccountHelpInfoDao.Properties.IsLastLogin.eq(1)).build().unique();
    }

    /**
     * True when the active account has no password of its own (an account that signs in through
     * another service), so the user is asked to set one.
     */
    public final boolean hasNoPassword() {
        AccountHelpInfo accountHelpInfo = loadAccountHelpInfo();
        return accountHelpInfo != null && TextUtils.isEmpty(accountHelpInfo.getUserPwd());
    }

    public final int getLocalUserId() {
        AccountHelpInfo accountHelpInfo = loadAccountHelpInfo();
        // Returns 0 when no account is marked as last login, so callers cannot tell that case from
        // a stored user id of 0.
        return accountHelpInfo != null ? accountHelpInfo.getUserId().intValue() : 0;
    }

    /**
     * Replaces the cache with the row for userName (null when none) without touching
     * accountChanged, so later getAccountInfo calls keep returning this row until a write sets the
     * flag.
     */
    public final AccountInfo loadAccountByName(String userName) {
        AccountInfoDao dao = core.getSystemCoreModule().sysDaoSession.accountInfoDao;
        accountInfo = dao.queryBuilder().where(AccountInfoDao.Properties.UserName.eq(userName)).build().unique();
        return accountInfo;
    }

    /**
     * Changes only the cached object and writes nothing to the database. Empty input, or no cached
     * account, is ignored.
     */
    public final void setVKUid(String vkuid) {
        if (!TextUtils.isEmpty(vkuid) && accountInfo != null) {
            accountInfo.setPcVKUid(vkuid);
        }
    }

    public final void setFBUserId(String fbUserId) {
        if (!TextUtils.isEmpty(fbUserId) && accountInfo != null) {
            // Long.parseLong throws NumberFormatException for a non-numeric id, and this method
            // does not catch it.
            accountInfo.setFBUserID(Long.parseLong(fbUserId));
        }
    }

    /**
     * Looks up the help row by account name, then caches the AccountInfo that has the same user
     * name. It returns the help row, not the account.
     */
    public final AccountHelpInfo loadAccountByAccountName(String accountName) {
        AccountHelpInfo accountHelpInfo = (AccountHelpInfo) core.getSystemCoreModule().sysDaoSession.accountHelpInfoDao.queryBuilder().where(AccountHelpInfoDao.Properties.AccountName.eq(accountName)).build().unique();

        AccountInfoDao dao = core.getSystemCoreModule().sysDaoSession.accountInfoDao;
        WhereCondition aw = AccountInfoDao.Properties.UserName.eq(accountHelpInfo.getUserName());
        accountInfo = dao.queryBuilder().where(aw).build().unique();
        return accountHelpInfo;
    }

    /**
     * Maps account name to AccountInfo across every stored account, reading the key through each
     * row's AccountHelpInfo. A later row with the same account name overwrites an earlier one.
     */
    public final HashMap<String, AccountInfo> getAccountMap() {
        HashMap<String, AccountInfo> accountInfoMap = new HashMap<>();
        List<AccountInfo> accountInfoList = core.getSystemCoreModule().sysDaoSession.accountInfoDao.queryBuilder().build().list();
        if (accountInfoList != null && accountInfoList.size() > 0) {
            for (AccountInfo ainfo : accountInfoList) {
                String accountName = ainfo.getAccountHelpInfo().getAccountName();
                accountInfoMap.put(accountName, ainfo);
            }
        }
        return accountInfoMap;
    }

    /**
     * Inserts or replaces the row and returns greenDAO's row id, or 0 for null input. It then
     * reconciles the avatar file against the account from getAccountInfo, which may be the cached
     * object rather than ainfo. The method is synchronized on this manager, so concurrent saves,
     * including their file moves, run one at a time. Any exception during the file step is
     * swallowed, and the id is still returned.
     */
    public final synchronized long saveAccountInfo(AccountInfo ainfo) {
        long id = 0;
        if (ainfo == null) {
            return id;
        }
        id = core.getSystemCoreModule().sysDaoSession.accountInfoDao.insertOrReplace(ainfo);
        try {
            AccountInfo newAccountInfo = getAccountInfo();
            String tmpFileName = RegisterModule.getAvatarPath(getContext());
            // The per-user file is the register avatar path with the user name appended, e.g. path
            // + "u42".
            String fileName = tmpFileName + newAccountInfo.getUserName();
            if (!TextUtils.isEmpty(newAccountInfo.getPcSmallHeadImgUrl()) && !newAccountInfo.getPcSmallHeadImgUrl().startsWith("file://")) {
                FileUtils.deleteFile(fileName);
                DiskCacheUtils.removeFromCache("file://" + fileName, ImageLoader.getInstance().getDiskCache());
            } else {
                if (FileUtils.exists(tmpFileName)) {
                    FileUtils.copyFile(tmpFileName, fileName);
                    // 清理临时头像路径
                    FileUtils.deletePath(tmpFileName);
                    newAccountInfo.setPcSmallHeadImgUrl("file://" + fileName);
                }
                // cacheRegAvatar runs whenever the per-user file exists, whether it was just
                // copied or was already there.
                if (!TextUtils.isEmpty(fileName) && FileUtils.exists(fileName)) {
                    core.getAccountProfileModule().cacheRegAvatar();
                }
            }
        } catch (Exception ex) {
        }
        return id;
    }

    public final boolean isCurrentUser(String userName) {
        if (!TextUtils.isEmpty(userName)) {
            // Reloads first so that a pending accountChanged takes effect. An empty name or no
            // account gives false.
            reloadAccountInfo();
            if (accountInfo != null) {
                if (userName.equals(accountInfo.getUserName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public final String getUserName() {
        // Loads only when nothing is cached. Unlike isCurrentUser, it ignores a set accountChanged
        // flag, so it can return the name held before the last write.
        if (accountInfo == null) {
            getAccountInfo();
        }
        return accountInfo == null ? null : accountInfo.getUserName();
    }

    public final String getNickName() {
        if (accountInfo == null) {
            getAccountInfo();
        }
        return accountInfo == null ? null : accountInfo.getNickName();
    }

    public final boolean hasStatusFlag8() {
        if (accountInfo == null) {
            getAccountInfo();
        }
        // Tests the 8 bit of the status, e.g. status 12 (8|4) gives true and 4 gives false.
        return accountInfo != null && (accountInfo.getStatus() & 8L) != 0L;
    }

    /**
     * Sets or clears bits in the cached status only, e.g. status 5 with flag 4 and on=false
     * becomes 1. Nothing is saved, and nothing happens when no account is cached.
     */
    public final void setStatusFlag(long flag, boolean on) {
        if (accountInfo != null) {
            if (on) {
                accountInfo.setStatus(accountInfo.getStatus() | flag);
            } else {
                accountInfo.setStatus(accountInfo.getStatus() & ~flag);
            }
        }
    }

    /*==============================================网络数据处理=========================================================*/

    public final void N2A_ServerNotify(final DataPacket packet) {
        // Only response command 600018 is handled; its JSON is parsed into a ServerNotify inside
        // the queued task. Other command ids are ignored.
        if (packet.iResponseCmdID == 600018) {
            submitTask(new TaskCallback() {
                @Override
                public void execute(CallbackTarget target) {
                    ((AccountCallback) target).onServerNotify(new Gson().fromJson(packet.strJson, ServerNotify.class));
                }
            });
        }
    }

    /**
     * 上传用户头像
     */
    public static String uploadUserPhoto(String userName, int serverResId, String md5, String imagePath) {
        // The name is the user name, then "#0#", then the md5, e.g. "u42#0#ab12". The send result
        // is only logged. The final argument here is 0, while uploadCoverImage passes 1.
        String fileName = userName + "#0#" + md5;
        Logger.info("AccountModule", "uploadUserPhoto: " + WebProxyTaskManager.sendImageMessage(fileName, userName, 0, md5, imagePath, 0));
        return fileName;
    }

    /**
     * 上传封面图片
     */
    public static String uploadCoverImage(String userName, String md5, String imagePath) {
        // Embeds a timestamp, so each upload gets a new name. uploadUserPhoto's name, by contrast,
        // depends only on the user and the md5.
        String fileName = "IGG_COVERIMG#" + userName + "#" + TimeUtil.getTimeStamp();
        WebProxyTaskManager.sendImageMessage(fileName, userName, 0, md5, imagePath, 1);
        return fileName;
    }

    /**
     * 提交用户信息修改
     */
    public static void createCallback(UserInfoBuilder build) {
        // A null builder sends nothing; otherwise the builder's userInfo goes to the native
        // ModUserInfo call.
        if (build != null)
            JavaCallC.ModUserInfo(build.userInfo);
    }

    /**
     * Queues onStatusUpdate for the listeners. status and statusMsg are final because the
     * anonymous task captures them.
     */
    public final void notifyStatusChange(final int status, final String statusMsg) {
        submitTask(new TaskCallback() {
            @Override
            public void execute(CallbackTarget target) {
                ((AccountCallback) target).onStatusUpdate(status, statusMsg);
            }
        });
    }

    /**
     * Saves each entry with monitor flag 0. It returns -1 at the first failure, and entries saved
     * before it stay saved. After each success the sync keys are stored under type 1. It returns 0
     * when all entries succeed or the list is null or empty.
     */
    public final int applyModUserInfoList(ArrayList<ModUserInfo> tModUserInfoList, ArrayList<SyncKey> tSyncKeysList) {
        if (tModUserInfoList != null && !tModUserInfoList.isEmpty()) {
            for (ModUserInfo info : tModUserInfoList) {
                if (saveModUserInfo(info, 0) == -1) {
                    return -1;
                } else {
                    if (tSyncKeysList != null && !tSyncKeysList.isEmpty()) {
                        core.getSystemUpdateModule().saveSyncKeys(1, tSyncKeysList);
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Copies the server profile onto the current account, or onto a new AccountInfo when none is
     * cached. It saves the account, stores the no-disturb hours as AccountSetting rows, marks the
     * cache dirty, and then notifies both AccountCallback and AccountModule listeners. It returns
     * the row id, or -1 when tUserName is null or the save id is negative.
     */
    public final long saveModUserInfo(ModUserInfo modUserInfo, long monitorFlag) {
        AccountInfo accountInfo = null;
        if (modUserInfo.tUserName != null) {
            accountInfo = getAccountInfo();
            if (accountInfo == null) {
                accountInfo = new AccountInfo();
            }

            accountInfo.setAge(modUserInfo.iAge);
            accountInfo.setBindEmail(modUserInfo.tBindEmail);
            accountInfo.setBindMobile(modUserInfo.tBindMobile);
            accountInfo.setBirthYear(modUserInfo.iYear);
            accountInfo.setBirthMonth(modUserInfo.iMonth);
            accountInfo.setBirthDay(modUserInfo.iDay);
            accountInfo.setBitFlag(modUserInfo.iBitFlag);
            accountInfo.setFBUserID(modUserInfo.llFBUserID);
            // All four monitor flags are zeroed, and flag 0 is set again from monitorFlag once the
            // copy is done.
            accountInfo.setMonitorFlag0(0L);
            accountInfo.setMonitorFlag1(0L);
            accountInfo.setMonitorFlag2(0L);
            accountInfo.setMonitorFlag3(0L);
            accountInfo.setNickName(modUserInfo.tNickName);
            accountInfo.setPcBigCoverImgUrl(modUserInfo.pcBigCoverImgUrl);
            accountInfo.setPcBigHeadImgUrl(modUserInfo.pcBigHeadImgUrl);
            accountInfo.setPcCity(modUserInfo.pcCity);
            accountInfo.setPcCountry(modUserInfo.pcCountry);
            accountInfo.setPcCoverImgMD5(modUserInfo.pcCoverImgMD5);
            accountInfo.setPcHeadImgMD5(modUserInfo.pcHeadImgMD5);
            accountInfo.setPcLanguage(modUserInfo.pcLanguage);
            accountInfo.setPcLinkId(modUserInfo.pcLinkId);
            accountInfo.setPcOrgCoverImgUrl(modUserInfo.pcOrgCoverImgUrl);
            accountInfo.setPcOrgHeadImgUrl(modUserInfo.pcOrgHeadImgUrl);
            accountInfo.setPcProvince(modUserInfo.pcProvince);
            accountInfo.setPcSignature(modUserInfo.pcSignature);
            accountInfo.setPcSmallHeadImgUrl(modUserInfo.pcSmallHeadImgUrl);
            accountInfo.setPcVKUid(modUserInfo.tVKUid);
            accountInfo.setPcVoiceUrl(modUserInfo.pcVoiceUrl);
            accountInfo.setRegType(modUserInfo.cRegType);
            accountInfo.setSex(modUserInfo.iSex);
            accountInfo.setStatus(modUserInfo.iStatus);
            accountInfo.setSwitchStatus(modUserInfo.iSwitchStatus);
            accountInfo.setUserName(modUserInfo.tUserName);
            // Stored in seconds, e.g. 1,700,000,000,123 ms becomes 1,700,000,000.
            accountInfo.setLastModifyTime(System.currentTimeMillis() / 1000);
        }
        if (accountInfo == null)
            return -1;

        long userInfoMonitorFlag = monitorFlag;
        accountInfo.setMonitorFlag0(userInfoMonitorFlag);
        long accountInfoId = saveAccountInfo(accountInfo);
        if (0 > accountInfoId) {
            return -1;
        }
        // 保存免打扰时间
        long noDisturbBegin = modUserInfo.iNightModeBegin;
        // Hours are stored as strings, e.g. iNightModeBegin 23 becomes "23". AccountSettingSync
        // reads them back by key through getAccountSettingValue.
        core.getSystemCoreModule().sysDaoSession.accountSettingDao.insertOrReplace(new AccountSetting(null, "no_disturb_begin", modUserInfo.tUserName, String.valueOf(noDisturbBegin)));
        long noDisturbEnd = modUserInfo.iNightModeEnd;
        core.getSystemCoreModule().sysDaoSession.accountSettingDao.insertOrReplace(new AccountSetting(null, "no_disturb_end", modUserInfo.tUserName, String.valueOf(noDisturbEnd)));
        // 刷新accountInfo
        AccountInfo newAccountInfo = CoreManager2.getInstance().getAccountInfo();
        if (newAccountInfo != null) {
            newAccountInfo.resetAccountSettingList();
        }
        // Setting the flag makes the next reloadAccountInfo re-query the database rather than
        // return the object edited above.
        accountChanged = true;
        // 清除切换语言的标识（如果之前切换语言，且服务器更新成功）
        if (accountInfoId >= 0 && SystemConfig.getInstance().getString("language_config", "").equals(modUserInfo.pcLanguage)) {
            SystemConfig.getInstance().remove("language_config");
            SystemConfig.getInstance().commit();
        }
        // 通知更新
        submitTask(new TaskCallback() {
            @Override
            public void execute(CallbackTarget target) {
                ((AccountCallback) target).onAccountUpdated();
            }
        });
        // The screens listen on AccountModule, whose listeners hear of the change as onReconnect.
        AccountModule accountModule = core.getAccountModule();
        // The flag is set before runTask queues the onReconnect batch for AccountModule's
        // listeners.
        accountModule.accountDirty = true;
        accountModule.runTask(new EntityBatchTask() {
            @Override
            public final void processEntity(Callback callback) throws Exception {
                ((ServerNotifyAdapter) callback).onReconnect();
            }
        });
        return accountInfoId;
    }

    /**
     * Each switch check reloads, treats a null switch status as 0 and tests one bit. This is the
     * only one that is true when its bit is clear, e.g. 0x104 gives false and 0x004 gives true.
     */
    public final boolean isSwitchBit100Clear() {
        reloadAccountInfo();
        return accountInfo != null && ((accountInfo.getSwitchStatus() == null ? 0L : accountInfo.getSwitchStatus().longValue()) & 0x100L) == 0;
    }

    public final boolean isSwitchBit400Set() {
        reloadAccountInfo();
        return accountInfo != null && ((accountInfo.getSwitchStatus() == null ? 0L : accountInfo.getSwitchStatus().longValue()) & 0x400L) != 0;
    }

    public final boolean isSwitchBit800Set() {
        reloadAccountInfo();
        return accountInfo != null && ((accountInfo.getSwitchStatus() == null ? 0L : accountInfo.getSwitchStatus().longValue()) & 0x800L) != 0;
    }

    /**
     * Static form of the 0x800 test for any status value, e.g. 0x801 gives true and null gives
     * false.
     */
    public static boolean isSwitchBit800SetFor(Long switchStatus) {
        return ((switchStatus == null ? 0L : switchStatus.longValue()) & 0x800L) != 0;
    }

    public final boolean isSwitchBit80Set() {
        reloadAccountInfo();
        return accountInfo != null && ((accountInfo.getSwitchStatus() == null ? 0L : accountInfo.getSwitchStatus().longValue()) & 0x80L) != 0;
    }

    public final boolean isSwitchBit2Set() {
        reloadAccountInfo();
        return accountInfo != null && ((accountInfo.getSwitchStatus() == null ? 0L : accountInfo.getSwitchStatus().longValue()) & 0x2L) != 0;
    }

    public final boolean isSwitchBit1Set() {
        reloadAccountInfo();
        return accountInfo != null && ((accountInfo.getSwitchStatus() == null ? 0L : accountInfo.getSwitchStatus().longValue()) & 0x1L) != 0;
    }

    public final boolean isVibrateNotifyOn() {
        reloadAccountInfo();
        if (accountInfo == null) {
            return false;
        }
        // The key is "need_vibrate_notify" followed by the user id, e.g. "need_vibrate_notify42".
        // It defaults to true when never stored, so only a stored false or no account turns it
        // off.
        boolean needVibrateNotify = SystemConfig.getInstance().getBoolean("need_vibrate_notify" + accountInfo.getAccountHelpInfo().getUserId(), true);
        return needVibrateNotify;
    }

    public final boolean isStatusBit100Set() {
        reloadAccountInfo();
        // Same null-safe single-bit test as the switch checks, applied to the status field.
        return accountInfo != null && ((accountInfo.getStatus() == null ? 0L : accountInfo.getStatus().longValue()) & 0x100) != 0;
    }

    /**
     * Plug帐号绑定
     */
    public final int bindPlug(final int codeCode, final int plugType, String plugId) {
        // Returns whatever sendRequest returns. The callback acts only when reqId is 10600005,
        // passing ret together with the original codeCode and plugType to onPlugBindError; any
        // other reply produces no listener call from here.
        PlugBindOptRequest request = new PlugBindOptRequest();
        try {
            request.OptCode = codeCode;
            request.PlugType = plugType;
            request.PlugID = plugId;
        } catch (Exception ex) {
        }

        return ApiClient.getInstance().sendRequest(ProtocolCommand.plugBindOptCommand, request, new ApiCallback() {
            @Override
            public void onResponse(final int ret, final String errMsg, final int reqId, JniResponse response) {
                if (reqId == 10600005) {
                    submitTask(new TaskCallback() {
                        @Override
                        public void execute(CallbackTarget target) {
                            ((AccountCallback) target).onPlugBindError(ret, codeCode, plugType);
                        }
                    });
                }
            }
        });
    }
}
