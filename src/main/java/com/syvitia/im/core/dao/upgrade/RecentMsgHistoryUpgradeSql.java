/*
 * One upgrade row, run when leaving version 1, creates the recent message history key table.
 */
package com.syvitia.im.core.dao.upgrade;

import com.syvitia.im.core.dao.RecentMsgHistoryKeyDao;

public final class RecentMsgHistoryUpgradeSql {
    public static final String[][] recentMsgHistoryStatements = {
            {
                    RecentMsgHistoryKeyDao.buildCreateTableSql(true, RecentMsgHistoryKeyDao.TABLENAME)
            },
    };

}
