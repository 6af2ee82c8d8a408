/*
 * Drains three queues of the chat database in a fixed order. Each resend table row goes to
 * ChatManager.resendMsg, then the P2P manager flushes secret messages, then each stored read state
 * becomes a delayed P2P notify. The 40 ms sleeps between items block the thread that runs call: a
 * queue of 50 resends holds it for at least 2 seconds before the read states start.
 */
package com.syvitia.im.core.module.chat;

import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.dao.model.ReadState;
import com.syvitia.im.core.dao.model.ResendTable;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.DaoException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Sends everything waiting in the resend table, then flushes secret messages, then schedules
 * pending read states. Always returns null.
 */
public final class ResendQueueTask implements Callable<Boolean> {
    final ChatManager chatManager;
    
    public ResendQueueTask(final ChatManager chatManager) {
        this.chatManager = chatManager;
    }
    
    @Override
    public final Boolean call() throws Exception {
        // The whole table is loaded at once, so rows added during the loop wait for the next run.
        final List<ResendTable> resendTables = this.chatManager.getMsgManager().core.getDbHelper().getChatDaoSession().resendTableDao.loadAll();
        if (resendTables != null) {
            for (final ResendTable resendTable : resendTables) {
                final int resendResult = this.chatManager.resendMsg(resendTable);
                // A result of 0 removes the entry. Other nonzero codes keep it for a later pass
                // and move on to the next entry.
                if (resendResult == 0) {
                    this.chatManager.getMsgManager().deleteResendMsg(resendTable.getClientMsgID());
                }
                else if (resendResult == (-1)) {
                    // A result of -1 (logged out) ends the pass at once. Remaining entries stay
                    // queued, and the secret flush and read-state step are skipped.
                    return null;
                }
                try {
                    // Pauses 40 ms between sends. An interrupt is printed and the loop continues.
                    Thread.sleep(40L);
                }
                catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Runs only when the resend loop finished without a -1.
        ImCoreProvider.getInstance().getP2PChatManager().flushSecretMsgs();
        // Every read state row is loaded, and only its message id and chat friend are kept.
        final List<ReadState> readStates = this.chatManager.getMsgManager().core.getDbHelper().getChatDaoSession().readStateDao.loadAll();
        final ArrayList<ChatMsg> readMsgs = new ArrayList<ChatMsg>();
        for (final ReadState readState : readStates) {
            final ChatMsg chatMsg = new ChatMsg();
            chatMsg.setClientMsgID(readState.getClientMsgId());
            chatMsg.setChatFriend(readState.getChatFriend());
            readMsgs.add(chatMsg);
        }
        // Read states are copied into lightweight ChatMsg objects and the table is cleared before
        // any send is scheduled. The entries are therefore gone even if scheduling fails.
        final AbstractDao readStateDao = this.chatManager.getMsgManager().core.getDbHelper().getChatDaoSession().getDao(ReadState.class);
        // The ReadState DAO is looked up again by class so that deleteAll can be called on the
        // generic AbstractDao; if none is registered, DaoException is thrown and no notify is
        // sent.
        if (readStateDao == null) {
            throw new DaoException("No DAO registered for " + ReadState.class);
        }
        readStateDao.deleteAll();
        for (final ChatMsg readMsg : readMsgs) {
            // Entries are handed on one at a time with the same 40 ms spacing as the resends.
            ImCoreProvider.getInstance().getP2PChatManager().delayNotifyP2P(readMsg.getChatFriend(), readMsg.getClientMsgID());
            try {
                Thread.sleep(40L);
            }
            catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }
}
