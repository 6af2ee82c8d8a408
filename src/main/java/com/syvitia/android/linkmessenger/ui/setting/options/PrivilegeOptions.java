/*
 * Presents the moment privilege settings: friend bit changes go straight to the FriendManager, and
 * server answers from the contact module are relayed to the Callback. The last constructed
 * instance is kept in a static field, so the screen can reach it through getInstance until that
 * instance is destroyed.
 */
package com.syvitia.android.linkmessenger.ui.setting.options;

import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.FriendDao;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.module.contact.FriendManager;
import com.syvitia.im.core.storage.contact.FriendActionListener;

import java.util.ArrayList;

/**
 * Presenter of the moment privilege lists: friends who may not see my moments (bit 8) and friends
 * whose moments I do not receive (bit 32). Each name sent gets one answer from the server, which
 * is passed on to the callback. The screen reaches the presenter it created through getInstance.
 */
public final class PrivilegeOptions extends BaseSettingPresenter {

    public interface Callback {
        void onSuccess(ArrayList<Friend> failedFriends);

        void onError(int errorCode, String errorMsg);
    }

    /**
     * Holds only the newest presenter; getInstance returns null before any has been made or after
     * it has been destroyed.
     */
    private static PrivilegeOptions instance;

    final Callback callback;

    public PrivilegeOptions(Callback callback) {
        this.callback = callback;
        instance = this;
    }

    public static PrivilegeOptions getInstance() {
        return instance;
    }

    @Override
    public final void loadData() {
        // The server answers a bit change with the friend changed, or with a failure.
        bindModule(CoreManager2.getInstance().getContactModule(), new FriendActionListener() {
            @Override
            public void onFriendListLoaded(ArrayList<Friend> friends) {
                // A loaded friend list is reported as success with an empty list of failed
                // friends.
                if (callback != null) {
                    callback.onSuccess(new ArrayList<Friend>());
                }
            }

            @Override
            public void onFriendDelete(int rows, String userName) {
                // A delete event is reported as an error, with its row count as the code and its
                // user name as the message.
                if (callback != null) {
                    callback.onError(rows, userName);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The check keeps an older presenter's destroy from clearing a newer one that was
        // registered since.
        if (instance == this) {
            instance = null;
        }
    }

    private static FriendManager friends() {
        // The manager is looked up on every call rather than held.
        return CoreManager2.getInstance().getFriendManager();
    }

    /** Sets (true) or clears (false) bit 8, "may not see my moments". */
    public final void applyAccess(String[] userNames, boolean add) {
        friends().setFriendBitsByValue(userNames, add);
    }

    /** Takes friends off the bit-8 list, clearing bit 4 with it. */
    public final void revokeAccess(String[] userNames, boolean add) {
        friends().setFriendBits12(userNames, add);
    }

    /** Takes friends off the bit-32 list, clearing bit 4 with it. */
    public final void applyReceive(String[] userNames, boolean add) {
        friends().setFriendBits36(userNames, add);
    }

    /** Sets (true) or clears (false) bit 32, "do not receive their moments". */
    public final void revokeReceive(String[] userNames, boolean add) {
        friends().setFriendBitsByFlag(userNames, add);
    }

    public final FriendDao getFriendDao() {
        return friends().getFriendDao();
    }
}
