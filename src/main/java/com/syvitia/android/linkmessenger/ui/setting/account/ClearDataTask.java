/*
 * Wipes the user's chat history on a background thread and reports through the owning
 * NoDisturbSettings listener. It drops every message table recorded in the chat table index,
 * empties that index, clears the database manager's chatDaos collection and deletes all
 * recent-conversation rows, in that order.
 */
package com.syvitia.android.linkmessenger.ui.setting.account;

import com.syvitia.app.common.thread.CustomAsyncTask;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.ChatMsgDao;
import com.syvitia.im.core.dao.ChatMsgTablesDao;
import com.syvitia.im.core.dao.model.ChatMsgTables;
import com.syvitia.im.core.module.chat.db.ChatDao;

import java.util.List;

public final class ClearDataTask extends CustomAsyncTask {
    final NoDisturbSettings owner;

    public ClearDataTask(NoDisturbSettings noDisturbSettings) {
        super();
        this.owner = noDisturbSettings;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        ChatDao chatDao = ImCoreProvider.getInstance().getChatDao();
        ChatMsgTablesDao chatMsgTablesDao = ImCoreProvider.getInstance().getDatabaseManager().getUserDaoSession().chatMsgTablesDao;
        List<ChatMsgTables> list = chatMsgTablesDao.loadAll();
        // Each index row names one message table. The table itself is dropped from the chat
        // database here, and the index rows are removed afterwards in one deleteAll.
        for (ChatMsgTables chatMsgTables : list) {
            String tableName = chatMsgTables.getTableNname();
            ChatMsgDao.dropTable(chatDao.core.getDatabaseManager().getChatDaoSession().getDatabase(), true, tableName);
        }
        chatMsgTablesDao.deleteAll();

        chatDao.core.getDatabaseManager().chatDaos.clear();

        ImCoreProvider.getInstance().getChatRecentModule().getRecentMsgDao().deleteAll();
        // The result is always true, and onPostExecute casts it back to Boolean before passing it
        // to onDataCleared.
        return true;
    }

    @Override
    protected void onPostExecute(Object o) {
        Boolean clear = (Boolean) o;
        super.onPostExecute(clear);
        if (owner.listener != null) {
            owner.listener.onDataCleared(clear);
        }
    }
}
