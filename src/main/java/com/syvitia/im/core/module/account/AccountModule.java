/*
 * Keeps a cached copy of the current account record from the system database and answers questions
 * about it. The current account is found in two steps: the help-info row whose IsLastLogin is 1
 * gives a user name, and the account row with that user name becomes accountInfo.
 * refreshAccountData reloads that cache when it is empty or accountDirty is set, and most readers
 * call it first. updateAccountFromServer copies a server user-info message into the record and
 * saves it through saveAccount, which also moves or discards the local avatar file and may send it
 * as a file message. It then stores the no-disturb window, marks the cache dirty and notifies
 * callbacks through runTask.
 */
package com.syvitia.im.core.module.account;

import android.text.TextUtils;

import com.syvitia.android.im.jni.JavaCallC;
import com.syvitia.android.im.msg.ModUserInfo;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.api.ApiManager;
import com.syvitia.im.core.api.DetailedResultCallback;
import com.syvitia.im.core.api.model.base.JniResponse;
import com.syvitia.im.core.api.model.request.PlugBindOptRequest;
import com.syvitia.im.core.storage.Callback;
import com.syvitia.im.core.callback.ServerNotifyAdapter;
import com.syvitia.im.core.command.ProtocolCommand;
import com.syvitia.im.core.dao.AccountHelpInfoDao;
import com.syvitia.im.core.dao.AccountInfoDao;
import com.syvitia.im.core.dao.model.AccountHelpInfo;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.AccountSetting;
import com.syvitia.im.core.module.CachedModule;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.im.core.module.system.WebProxyTasks;
import com.syvitia.im.core.report.SignStepEvent;
import com.syvitia.im.core.task.EntityBatchTask;
import com.syvitia.app.common.storage.StorageUtil;
import com.syvitia.utils.AppLogger;
import com.syvitia.utils.DateUtils;
import com.syvitia.utils.FileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.HashMap;
import java.util.List;

/**
 * 账号模块
 */
public class AccountModule extends CachedModule<ServerNotifyAdapter> {

    /**
     * When true, the next refreshAccountData reloads from the database even though accountInfo is
     * set. updateAccountFromServer sets it after a successful save, and refreshAccountData clears
     * it on every call.
     */
    public boolean accountDirty = false;
    /**
     * Cached current account. It is null when no help-info row is flagged as last login or no
     * account row matches its user name. Being public, it can also be replaced directly by other
     * code.
     */
    public AccountInfo accountInfo;

    /**
     * Queries only when the cache is empty or dirty; otherwise the existing object is kept as is.
     * The greenDAO unique() call returns null when no row matches and throws when more than one
     * does.
     */
    public final void refreshAccountData() {
        if (accountInfo == null || accountDirty) {
            AppLogger.logDebug("AccountModule", "refreshAccountData: reload");
            AccountHelpInfo accountHelpInfo = loadAccountHelpInfo();
            if (accountHelpInfo != null) {
                // Links the two tables by user name: the help row names the account, and the
                // account table holds the profile.
                WhereCondition conditionBlob1 = AccountInfoDao.Properties.UserName.eq(accountHelpInfo.getUserName());
                QueryBuilder<AccountInfo> builder = core.getSystemCoreModule().sysDaoSession.accountInfoDao.queryBuilder().where(conditionBlob1);
                Query<AccountInfo> query = builder.build();
                AppLogger.logDebug("AccountModule", "refreshAccountData: " + accountHelpInfo.getUserName());
                accountInfo = query.unique();
            } else {
                // Clears the cache so that callers see no current account once no help row is
                // flagged as last login.
                accountInfo = null;
            }
        }
        // Reset on both paths, so a dirty flag is consumed even when the cache was empty anyway.
        accountDirty = false;
    }

    /**
     * Reads the single help-info row with IsLastLogin equal to 1, or null if there is none.
     * unique() throws if several rows carry the flag.
     */
    private AccountHelpInfo loadAccountHelpInfo() {
        WhereCondition conditionBlob1 = AccountHelpInfoDao.Properties.IsLastLogin.eq(1);
        QueryBuilder<AccountHelpInfo> builder = core.getSystemCoreModule().sysDaoSession.accountHelpInfoDao.queryBuilder().where(conditionBlob1);
        Query<AccountHelpInfo> query = builder.build();
        return query.unique();
    }

    /**
     * 获取当前账号:首先从缓存中读取。
     */
    public final AccountInfo getAccountInfo() {
        // May return null; see refreshAccountData for when that happens.
        refreshAccountData();
        return accountInfo;
    }

    /**
     * 返回当前 用户id
     */
    public final int getAccountUserId() {
        // Reads the help table on every call instead of the cache, and returns 0 when no row is
        // flagged. intValue() truncates the stored Long to an int.
        int id = 0;
        AccountHelpInfo accountHelpInfo = loadAccountHelpInfo();
        if (accountHelpInfo != null) {
            id = accountHelpInfo.getUserId().intValue();
        }
        return id;
    }

    /**
     * Changes only the in-memory cached record and saves nothing. A null or empty uid is ignored,
     * and nothing happens when no account is cached.
     */
    public final void setVkUid(String uid) {
        if (!TextUtils.isEmpty(uid)) {
            if (accountInfo != null) {
                accountInfo.setPcVKUid(uid);
            }
        }
    }



    /**
     * 登录账号
     */
    public final HashMap<String, AccountInfo> getAccountMap() {
        // Builds a map of every stored account, keyed by the account name of its help info. If two
        // records share an account name, the one later in the query list wins. The map is empty
        // when the table has no rows.
        HashMap<String, AccountInfo> accountInfoHashMap = new HashMap<>();
        QueryBuilder<AccountInfo> builder = core.getSystemCoreModule().sysDaoSession.accountInfoDao.queryBuilder();
        Query<AccountInfo> query = builder.build();
        List<AccountInfo> accountInfoList = query.list();
        if (accountInfoList != null && accountInfoList.size() > 0) {
            for (int i = 0, size = accountInfoList.size(); i < size; i++) {
                AccountInfo item = accountInfoList.get(i);
                accountInfoHashMap.put(item.getAccountHelpInfo().getAccountName(), item);
            }
        }
        return accountInfoHashMap;
    }

    /**
     * Synchronized so that concurrent saves do not interleave the insert and the avatar file
     * moves. Returns 0 for null; otherwise it returns greenDAO's insertOrReplace result, which is
     * the row id. Any exception in the avatar step is dropped, and the insert result is still
     * returned.
     */
    public final synchronized long saveAccount(AccountInfo accountInfo) {
        if (accountInfo == null) {
            return 0;
        }
        long retAddAccount = core.getSystemCoreModule().sysDaoSession.accountInfoDao.insertOrReplace(accountInfo);
        try {
            // Avatar handling works on the current account from getAccountInfo, not on the
            // argument.
            AccountInfo accountInfo1 = getAccountInfo();
            String sReTempHeadImgPath = RegisterModule.getAvatarPath(mContext);
            // Per-user avatar path is the shared temp path plus the user name, e.g. temp path
            // "/a/avatar" and user "bob" give "/a/avatar" + "bob".
            String sHeadImgPath = sReTempHeadImgPath + accountInfo1.getUserName();
            if (TextUtils.isEmpty(accountInfo1.getPcSmallHeadImgUrl())
                    || accountInfo1.getPcSmallHeadImgUrl().startsWith("file://")) {
                if (FileUtils.fileExists(sReTempHeadImgPath)) {
                    //用户头像拷贝
                    FileUtils.copyFile(sReTempHeadImgPath, sHeadImgPath);
                    // The temp file is removed after copying, so the next save does not copy it
                    // again over the per-user file.
                    StorageUtil.deletePath(sReTempHeadImgPath);
                    // Points the cached record at the copied file. The change is in memory only;
                    // this method does not write it back.
                    accountInfo1.setPcSmallHeadImgUrl("file://" + sHeadImgPath);
                }
                if (!TextUtils.isEmpty(sHeadImgPath) && FileUtils.fileExists(sHeadImgPath)) {
                    RegisterModule registerModule = core.getAccountProfileModule();

                    ConfigManager configManager = ConfigManager.getInstance();
                    AccountInfo userInfo = registerModule.core.getAccountInfo();
                    String sLocalPath = RegisterModule.getAvatarPath(registerModule.mContext) + userInfo.getUserName();
                    String sOriginalPath = configManager.getString("regist_path_user_icon_original", "");
                    // The upload goes ahead only when the per-user file exists and an
                    // original-icon path has been stored under regist_path_user_icon_original.
                    if (userInfo != null && !TextUtils.isEmpty(sLocalPath) && FileUtils.fileExists(sLocalPath) && !TextUtils.isEmpty(sOriginalPath)) {
                        SignStepEvent.reportAction("head");
                        registerModule.core.ensureInit();
                        // The recipient passed is the account's nickname, and the original-icon
                        // path is given as the MD5 argument.
                        String msgId = makeHeadImgMessage(userInfo.getNickName(), 0, sLocalPath, sOriginalPath);
                        // The stored message id is what HeadImageTask and HeadFailTask compare
                        // against to tell that an upload result belongs to this avatar.
                        configManager.putString2("regist_path_user_icon_msgid", msgId);
                        configManager.commitEdits();
                    }
                }
            } else {
                FileUtils.deleteFileOrDir(sHeadImgPath);
                DiskCacheUtils.removeFromCache("file://" + sHeadImgPath, ImageLoader.getInstance().getDiskCache());
            }
        } catch (Exception e) {
        }

        return retAddAccount;
    }

    /**
     * 是否当前账号
     */
    public final boolean isCurrentAccount(String sUserName) {
        // A null or empty name returns false without touching the database.
        if (!TextUtils.isEmpty(sUserName)) {
            refreshAccountData();
            if (accountInfo != null && sUserName.equals(accountInfo.getUserName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取当前登录的UserName
     */
    public final String getUserName() {
        // Unlike getAccountInfo, this reloads only when nothing is cached, so a pending
        // accountDirty flag is not applied here. It returns null when there is no account.
        if (accountInfo == null) {
            getAccountInfo();
        }
        return accountInfo == null ? null : accountInfo.getUserName();
    }

    /**
     * 获取当前登录账号的昵称
     *
     * @return 错误为 null
     */
    public final String getNickName() {
        if (accountInfo == null) {
            getAccountInfo();
        }
        return accountInfo == null ? null : accountInfo.getNickName();
    }

    /**
     * Tests bit 8 of status, so status 12 (binary 1100) gives true and 4 gives false. It gives
     * false when there is no account.
     */
    public final boolean hasStatusBit8() {
        if (accountInfo == null) {
            getAccountInfo();
        }
        return accountInfo == null ? false : (accountInfo.getStatus() & 8) != 0;
    }

    /**
     * 更改当前登录的用户状态
     */
    public final void setStatusFlag(long bit, boolean enable) {
        // Changes only the cached status and does nothing when no account is cached. XOR with all
        // ones is bitwise NOT, so clearing 0x08 from 0x0C leaves 0x04.
        if (accountInfo != null) {
            if (enable) {
                accountInfo.setStatus(accountInfo.getStatus() | bit);
            } else {
                accountInfo.setStatus(accountInfo.getStatus() & (0xFFFFFFFFFFFFFFFFL ^ bit));
            }
        }
    }

    /**
     * The message id is built as recipient#0#path, e.g. "bob#0#/a/avatarbob". Because the id
     * depends only on those two values, resending the same file reuses the id. The file is sent
     * with final argument 0, where the cover sender passes 1.
     */
    public static String makeHeadImgMessage(String toUser, int cmd, String imgLocalPath, String imgMD5) {
        String msgId = toUser + "#" + 0 + "#" + imgLocalPath;
        WebProxyTasks.sendFileToUser(msgId, toUser, 0, imgLocalPath, imgMD5, 0);
        return msgId;
    }

    /**
     * The id has a constant prefix, the recipient and DateUtils' current date-time string, so
     * sends at different times get different ids.
     */
    public static String makeCoverImgMessage(String toUser, String imgLocalPath, String imgMD5) {
        String msgId = "IGG_COVERIMG#" + toUser + "#" + DateUtils.getDateTime();
        WebProxyTasks.sendFileToUser(msgId, toUser, 0, imgLocalPath, imgMD5, 1);
        return msgId;
    }

    /**
     * Hands the builder's userInfo to the native ModUserInfo call; a null builder is ignored.
     */
    public static void createHandle(UserInfoBuilder userInfoBuilder) {
        if (userInfoBuilder != null) {
            JavaCallC.ModUserInfo(userInfoBuilder.userInfo);
        }
    }

    /**
     * 服务器返回基本信息的数据跟本地数据库做更新
     */
    public final long updateAccountFromServer(ModUserInfo info, long iMonitorFlag0) {
        AccountInfo accountInfo = null;
        if (info.tUserName == null) {
            accountInfo = null;
        } else {
            accountInfo = getAccountInfo();
            if (accountInfo == null) {
                accountInfo = new AccountInfo();
            }
            accountInfo.setAge(info.iAge);
            accountInfo.setBindEmail(info.tBindEmail);
            accountInfo.setBindMobile(info.tBindMobile);
            accountInfo.setBirthYear(info.iYear);
            accountInfo.setBirthMonth(info.iMonth);
            accountInfo.setBirthDay(info.iDay);
            accountInfo.setBitFlag(info.iBitFlag);
            accountInfo.setFBUserID(info.llFBUserID);
            // All four monitor flags are zeroed here, then flag 0 is set from iMonitorFlag0
            // further down.
            accountInfo.setMonitorFlag0(0l);
            accountInfo.setMonitorFlag1(0l);
            accountInfo.setMonitorFlag2(0l);
            accountInfo.setMonitorFlag3(0l);
            accountInfo.setNickName(info.tNickName);
            accountInfo.setPcBigCoverImgUrl(info.pcBigCoverImgUrl);
            accountInfo.setPcBigHeadImgUrl(info.pcBigHeadImgUrl);
            accountInfo.setPcCity(info.pcCity);
            accountInfo.setPcCountry(info.pcCountry);
            accountInfo.setPcCoverImgMD5(info.pcCoverImgMD5);
            accountInfo.setPcHeadImgMD5(info.pcHeadImgMD5);
            accountInfo.setPcLanguage(info.pcLanguage);
            accountInfo.setPcLinkId(info.pcLinkId);
            accountInfo.setPcOrgCoverImgUrl(info.pcOrgCoverImgUrl);
            accountInfo.setPcOrgHeadImgUrl(info.pcOrgHeadImgUrl);
            accountInfo.setPcProvince(info.pcProvince);
            accountInfo.setPcSignature(info.pcSignature);
            accountInfo.setPcSmallHeadImgUrl(info.pcSmallHeadImgUrl);
            accountInfo.setPcVKUid(info.tVKUid);
            accountInfo.setPcVoiceUrl(info.pcVoiceUrl);
            accountInfo.setRegType(info.cRegType);
            accountInfo.setSex(info.iSex);
            accountInfo.setStatus(info.iStatus);
            accountInfo.setSwitchStatus(info.iSwitchStatus);
            accountInfo.setUserName(info.tUserName);
            // Timestamp is in seconds since the epoch, not milliseconds.
            accountInfo.setLastModifyTime(System.currentTimeMillis()/1000);
        }


        if (accountInfo == null) {
            return -1;
        }

        accountInfo.setMonitorFlag0(iMonitorFlag0);

        long retAddAccount = saveAccount(accountInfo);
        // Any negative insert result is normalised to -1; settings, the dirty flag and
        // notifications are skipped in that case.
        if (0 > retAddAccount) {
            retAddAccount = -1l;
        } else {

            AccountSetting accountSetting;
            long iNightModeBegin = info.iNightModeBegin;
            // The no-disturb start and end are stored as string settings keyed by the server user
            // name, e.g. begin 22 is stored as "22".
            accountSetting = new AccountSetting(null, "no_disturb_begin", info.tUserName, String.valueOf(iNightModeBegin));
            ImCoreProvider.getInstance().getSystemCoreModule().sysDaoSession.accountSettingDao.insertOrReplace(accountSetting);

            long iNightModeEnd = info.iNightModeEnd;
            accountSetting = new AccountSetting(null, "no_disturb_end", info.tUserName, String.valueOf(iNightModeEnd));
            ImCoreProvider.getInstance().getSystemCoreModule().sysDaoSession.accountSettingDao.insertOrReplace(accountSetting);

            AccountInfo account = ImCoreProvider.getInstance().getAccountInfo();
            if (account != null) {
                // Resets the provider's account setting list after the new no-disturb values are
                // written.
                account.resetAccountSettingList();
            }
            // Forces the next refreshAccountData to reload the saved row from the database.
            accountDirty = true;//告知下次AccountInfo更改
            // The language_config override is dropped once the server reports the same language,
            // e.g. stored "en" and server "en" removes the key.
            if (retAddAccount >= 0 && ConfigManager.getInstance().getString("language_config", "").equals(info.pcLanguage)) {
                ConfigManager.getInstance().removeKey("language_config");
                ConfigManager.getInstance().commitEdits();
            }
            // Each registered ServerNotifyAdapter receives onReconnect after the update.
            runTask(new EntityBatchTask() {
                @Override
                public final void processEntity(Callback callback) throws Exception {
                    ((ServerNotifyAdapter) callback).onReconnect();
                }
            });
        }
        return retAddAccount;
    }

    /**
     * A null switchStatus counts as 0, so with an account present the result is true. For example,
     * 0x500 has bit 0x100 set and gives false, and 0x400 gives true. It gives false when there is
     * no account.
     */
    public final boolean isSwitchBit100Off() {
        refreshAccountData();
        return accountInfo != null && (((accountInfo.getSwitchStatus() == null ? 0 : accountInfo.getSwitchStatus().longValue()) & 0x100) == 0x0);
    }

    public final boolean isSwitchBit400Set() {
        refreshAccountData();
        return accountInfo != null && (((accountInfo.getSwitchStatus() == null ? 0 : accountInfo.getSwitchStatus().longValue()) & 0x400) != 0x0);
    }

    public final boolean isSwitchBit800Set() {
        refreshAccountData();
        return accountInfo != null && (((accountInfo.getSwitchStatus() == null ? 0 : accountInfo.getSwitchStatus().longValue()) & 0x800) != 0x0);
    }
    /**
     * Static form of the 0x800 test on a given value; null gives false, e.g. 0x900 gives true.
     */
    public static boolean isSwitchBit800SetOf(Long switchStatus) {
        return ((switchStatus == null ? 0 : switchStatus.longValue()) & 0x800) != 0x0;
    }
    public final boolean isSwitchBit80Set() {
        refreshAccountData();
        return accountInfo != null && (((accountInfo.getSwitchStatus() == null ? 0 : accountInfo.getSwitchStatus().longValue()) & 0x80) != 0x0);
    }

    public final boolean isSwitchBit2Set() {
        refreshAccountData();
        return accountInfo != null && (((accountInfo.getSwitchStatus() == null ? 0 : accountInfo.getSwitchStatus().longValue()) & 2) != 0x0);
    }

    public final boolean isSwitchBit1Set() {
        refreshAccountData();
        return accountInfo != null && (((accountInfo.getSwitchStatus() == null ? 0 : accountInfo.getSwitchStatus().longValue()) & 1) != 0x0);
    }
    /**
     * Reads a per-user config key made of "need_vibrate_notify" plus the user id, defaulting to
     * true. It gives false when there is no account.
     */
    public final boolean isNeedVibrateNotify() {
        refreshAccountData();
        if (accountInfo == null) {
            return false;
        }
        return ConfigManager.getInstance().getBoolean("need_vibrate_notify" + accountInfo.getAccountHelpInfo().getUserId(), true);
    }

    /**
     * A null status counts as 0 and gives false, as does having no account.
     */
    public final boolean hasStatusBit100() {
        refreshAccountData();
        return accountInfo != null && (((accountInfo.getStatus() == null ? 0 : accountInfo.getStatus().longValue()) & 0x100) != 0x0);
    }

    /**
     * Returns whatever ApiManager.sendRequest returns. Only the return code 10600005 triggers a
     * callback, which forwards status, optCode and plugType to each ServerNotifyAdapter's
     * onStatusChange.
     */
    public final int sendPlugBindOpt(final int optCode, final int plugType, final String plugId) {
        PlugBindOptRequest plugBindOptRequest = new PlugBindOptRequest();
        try {
            plugBindOptRequest.OptCode      = optCode;
            plugBindOptRequest.PlugType     = plugType;
            plugBindOptRequest.PlugID       = plugId;
        }catch (Exception e) {
        }
        return ApiManager.getInstance().sendRequest(ProtocolCommand.plugBindOptCommand, plugBindOptRequest, new DetailedResultCallback() {

            @Override
            public final void onDetailedResult(final int status, String errMsg, final int retCode, JniResponse pack) {
                if (retCode == 10600005) {
                    runTask(new EntityBatchTask() {
                        @Override
                        public final void processEntity(Callback callback) throws Exception {
                            ((ServerNotifyAdapter) callback).onStatusChange(status, optCode, plugType);
                        }
                    });
                }
            }
        });
    }
}
