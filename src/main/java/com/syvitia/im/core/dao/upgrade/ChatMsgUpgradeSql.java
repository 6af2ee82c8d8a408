/*
 * One upgrade row, run when leaving version 1, creates the chat message table and its index.
 */
package com.syvitia.im.core.dao.upgrade;

import com.syvitia.im.core.dao.ChatMsgTablesDao;

public final class ChatMsgUpgradeSql
{
    public static final String[][] chatMsgUpgradeStatements = {
            {
                    ChatMsgTablesDao.createTableSql(true, ChatMsgTablesDao.TABLENAME)
                    , ChatMsgTablesDao.createIndexSql(true)
            }
    };
}
