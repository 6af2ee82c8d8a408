/*
 * Persists sync state for the current account through greenDAO. It stores per-command sync keys
 * (current and max values) in one table, per-chatroom keys keyed by command id and name in
 * another, and the last-login flag. Each key read and write first looks up the account. With no
 * account, the loads return an empty list or null and the saves write nothing. Rows are tagged
 * with the account's user id, and the loads filter on it, so they only see that user's keys.
 */
package com.syvitia.im.core.module.system;

import android.content.ContentValues;

import com.syvitia.android.im.msg.SyncKey;
import com.syvitia.im.core.dao.AccountHelpInfoDao;
import com.syvitia.im.core.dao.SyncKeyInfoDao;
import com.syvitia.im.core.dao.SyncMultiKeyDao;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.SyncKeyInfo;
import com.syvitia.im.core.dao.model.SyncMultiKey;
import com.syvitia.im.core.module.BaseModule;
import com.syvitia.util.Logger;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

/**
 * SyncKey及登录标志的数据库操作
 */
public class SyncDbManager extends BaseModule {

    /**
     * 清空登陆标志信息
     */
    public final void resetLoginFlag() {
        // 置标志位为未登录
        AccountHelpInfoDao dao = core.getSystemCoreModule().sysDaoSession.accountHelpInfoDao;
        ContentValues cvs = new ContentValues();
        cvs.put(AccountHelpInfoDao.Properties.IsLastLogin.columnName, 0);
        // A failed update is logged and swallowed, so the caller gets no signal of it.
        try {
            long r = dao.update2(cvs, null, null);
            Logger.info("SysDbManager", "============================ logout Resule : " + r);
        } catch (Exception e) {
            Logger.warn("SysDbManager", "============================ logout Resule e : " + e.getMessage());
        }
    }

    /**
     * 添加SyncKey <br/>
     * 覆盖保存上次存下的最新值
     *
     */
    public final long saveSyncKeys(int type, ArrayList<SyncKey> syncKeyList) {
        final AccountInfo ac = controller.getAccountModule().getAccountInfo();
        // Only entries whose iCmdId equals type are kept. For example, keys for cmdIds 2 and 4
        // with type 2 write one row. A null account or a null or empty list writes nothing.
        if (null != ac && syncKeyList != null && !syncKeyList.isEmpty()) {
            List<SyncKeyInfo> dbList = new ArrayList<SyncKeyInfo>();
            for (SyncKey syncKey : syncKeyList) {
                if (type == syncKey.iCmdId) {
                    Logger.info("SysDbManager", "newInit or newSync setSyncKey iCmdId=" + type + ", iCurrKey=" + syncKey.iCurrKey + ", iMaxKey=" + syncKey.iMaxKey);
                    SyncKeyInfo info = new SyncKeyInfo();
                    info.setCmdId(type);
                    info.setCurrKey(syncKey.iCurrKey);
                    info.setMaxKey(syncKey.iMaxKey);
                    info.setUserId(ac.getAccountHelpInfo().getUserId());
                    dbList.add(info);
                }
            }
            // 插入新的数据
            core.getSystemCoreModule().sysDaoSession.syncKeyInfoDao.insertOrReplaceInTx(dbList);
        }
        // The value is -1 whatever happened, so it carries no success information.
        return -1;
    }

    final List<SyncKeyInfo> loadSyncKeys(int[] iCmdId) {
        AccountInfo ac = controller.getAccountModule().getAccountInfo();
        if (null == ac) {
            return new ArrayList<SyncKeyInfo>();
        }
        // Matches this user's rows whose CmdId is in the requested set. Nothing here orders the
        // rows by the position of the ids in iCmdId.
        QueryBuilder<SyncKeyInfo> builder = QueryBuilder.internalCreate(core.getSystemCoreModule().sysDaoSession.syncKeyInfoDao);
        WhereCondition w = SyncKeyInfoDao.Properties.UserId.eq(ac.getAccountHelpInfo().getUserId());
        // The ids are boxed because the in condition takes an Object array.
        Integer[] integers = new Integer[iCmdId.length];
        for (int i = 0; i < integers.length; i++) {
            integers[i] = iCmdId[i];
        }

        builder.where(w, new WhereCondition[]{SyncKeyInfoDao.Properties.CmdId.in((Object[]) integers)});

        return builder.build().list();
    }

    final SyncMultiKey loadMultiSyncKey(int cmdID, String chatroomName) {
        AccountInfo ac = controller.getAccountModule().getAccountInfo();
        if (null == ac) {
            return null;
        }
        QueryBuilder<SyncMultiKey> dbh = QueryBuilder.internalCreate(core.getSystemCoreModule().sysDaoSession.syncMultiKeyDao);
        WhereCondition w = SyncMultiKeyDao.Properties.UserId.eq(ac.getAccountHelpInfo().getUserId());
        WhereCondition w1 = SyncMultiKeyDao.Properties.CmdId.eq(cmdID);
        WhereCondition w2 = SyncMultiKeyDao.Properties.StrKey.eq(chatroomName);

        dbh.where(w, new WhereCondition[]{w1, w2});

        // greenDAO's unique returns null when no row matches and throws when more than one does.
        return dbh.build().unique();
    }

    /**
     * 添加SyncKey数值,与数据库原有数据对应
     *
     * @param iCmdId
     *            key类型
     * @param currKeyList
     *            当前值
     * @param maxKeyList
     *            最新值
     */
    public final void saveSyncKeyValues(int[] iCmdId, int[] currKeyList, int[] maxKeyList) {
        final AccountInfo ac = controller.getAccountModule().getAccountInfo();
        if (null != ac && iCmdId != null && iCmdId.length != 0) {
            List<SyncKeyInfo> dbList = new ArrayList<SyncKeyInfo>();
            // The loop runs over maxKeyList.length, so iCmdId and currKeyList must be at least
            // that long. Index i of the three arrays forms one row.
            for (int i = 0; i < maxKeyList.length; i++) {
                SyncKeyInfo info = new SyncKeyInfo();
                info.setCmdId(iCmdId[i]);
                info.setCurrKey(currKeyList[i]);
                info.setMaxKey(maxKeyList[i]);
                info.setUserId(ac.getAccountHelpInfo().getUserId());
                dbList.add(info);
            }
            // 插入新的数据
            core.getSystemCoreModule().sysDaoSession.syncKeyInfoDao.insertOrReplaceInTx(dbList);
        }
    }

    public final int saveMultiSyncKey(int cmdID, String chatroomName, int currentKey, int maxKey) {
        AccountInfo ac = controller.getAccountModule().getAccountInfo();
        if (null == ac) {
            return 0;
        }

        SyncMultiKey info = new SyncMultiKey();
        info.setCmdId(cmdID);
        info.setCurrKey(currentKey);
        info.setMaxKey(maxKey);
        info.setStrKey(chatroomName);
        info.setUserId(ac.getAccountHelpInfo().getUserId());
        long id = core.getSystemCoreModule().sysDaoSession.syncMultiKeyDao.insertOrReplace(info);

        // Returns the inserted row id narrowed to int, or 0 above when there is no account.
        return (int) id;
    }

}
