/*
 * Reads and writes system database records for the current account. It clears the last-login flag
 * on account help rows, stores sync keys filtered by command id, and loads sync keys for a set of
 * command ids. Sync keys are tied to the user id of the current account, and without an account
 * both key methods do nothing.
 */
package com.syvitia.im.core.module.system;

import android.content.ContentValues;

import com.syvitia.android.im.msg.SyncKey;
import com.syvitia.im.core.dao.AccountHelpInfoDao;
import com.syvitia.im.core.dao.SyncKeyInfoDao;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.SyncKeyInfo;
import com.syvitia.im.core.module.BaseModule;
import com.syvitia.utils.AppLogger;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

/**
 * 系统数据库信息
 */
public class                    SysDbModule extends BaseModule {

    /*** 重置账号的登录状态 */
    public final void resetLoginState() {
        AccountHelpInfoDao dao = core.getSystemCoreModule().sysDaoSession.accountHelpInfoDao;

        // Field to update.
        ContentValues values = new ContentValues();
        // Writing 0 to IsLastLogin marks the rows as not being the last login.
        values.put(AccountHelpInfoDao.Properties.IsLastLogin.columnName, 0);

        // Updating
        try {
            // No selection or arguments are passed; any exception is logged and swallowed, so the
            // caller is never told of failure.
            int result = dao.update2(values, null, null);
            AppLogger.logDebug("SysDbManager", "============================ logout Resule : " + result);
        } catch (Exception e) {
            AppLogger.logError("SysDbManager", "============================ logout Resule e : " + e.getMessage());
        }
    }

    /*** 保存SyncKey */
    public final long saveSyncKeys(int cmdId, ArrayList<SyncKey> syncKeyList) {
        AccountInfo account = core.getAccountModule().getAccountInfo();
        // A missing account or an empty or null key list skips the write entirely.
        if(account != null && syncKeyList != null && !syncKeyList.isEmpty()){
            List<SyncKeyInfo> saveSyncKeyList = new ArrayList<SyncKeyInfo>();
            for (SyncKey key : syncKeyList) {
                // Only keys for the requested command pass: with cmdId 2 and keys for commands 1
                // and 2, only the command-2 key is saved.
                if(cmdId == key.iCmdId){
                    AppLogger.logDebug("SysDbManager", "newInit or newSync setSyncKey iCmdId=" + cmdId + ", iCurrKey=" + key.iCurrKey + ", iMaxKey=" + key.iMaxKey);
                    SyncKeyInfo syncKeyInfo = new SyncKeyInfo();
                    syncKeyInfo.setCmdId(cmdId);
                    syncKeyInfo.setCurrKey(key.iCurrKey);
                    syncKeyInfo.setMaxKey(key.iMaxKey);
                    syncKeyInfo.setUserId(account.getAccountHelpInfo().getUserId());
                    saveSyncKeyList.add(syncKeyInfo);
                }
            }
            SyncKeyInfoDao syncKeyInfoDao = core.getSystemCoreModule().sysDaoSession.syncKeyInfoDao;
            // All matching keys are written in one transaction; an empty list is still passed when
            // no key matched.
            syncKeyInfoDao.insertOrReplaceInTx(saveSyncKeyList);
        }
        // Returns -1 on every path; the callers in RealTimeSyncTask ignore the result.
        return -1;
    }

    /*** 加载某类型的SyncKey列表。可能有多条记录（跟CmdId区分）* */
    public final List<SyncKeyInfo> loadSyncKeys(int[] cmdIds) {
        AccountInfo account = core.getAccountModule().getAccountInfo();
        // Without an account there is no user id to filter on, so an empty list is returned.
        if (account == null) {
            return new ArrayList<SyncKeyInfo>();
        }
        QueryBuilder<SyncKeyInfo> queryBuilder = QueryBuilder.internalCreate(core.getSystemCoreModule().sysDaoSession.syncKeyInfoDao);
        WhereCondition userIdProperty = SyncKeyInfoDao.Properties.UserId.eq(account.getAccountHelpInfo().getUserId());
        // The ints are boxed one by one; an int[] passed to an Object varargs parameter would
        // arrive as a single element rather than as the list of ids.
        Integer[] ids = new Integer[cmdIds.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = cmdIds[i];
        }
        WhereCondition cmdIdProperty = SyncKeyInfoDao.Properties.CmdId.in((Object[]) ids);
        // Both conditions must hold, so only rows of the current user with one of the given
        // command ids are returned.
        queryBuilder.where(userIdProperty, cmdIdProperty);
        return queryBuilder.build().list();
    }
}
