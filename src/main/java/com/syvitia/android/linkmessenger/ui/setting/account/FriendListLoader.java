/*
 * Binds a friend action listener to the contact module and passes its results on. A loaded friend
 * list goes to onFriendsLoaded, and the error code and message of onFriendDelete go to
 * onFriendsLoadFailed. Nothing arrives before loadData has bound the listener.
 */
package com.syvitia.android.linkmessenger.ui.setting.account;

import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.storage.contact.FriendActionListener;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.module.contact.ContactModule;

import java.util.ArrayList;

public final class FriendListLoader extends AccountSettingBase {
    FriendListLoaderListener listener;

    public FriendListLoader(FriendListLoaderListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadData() {
        bindModule(ImCoreProvider.getInstance().getContactModule(), new FriendActionListener() {
            @Override
            public void onFriendListLoaded(ArrayList<Friend> result) {
                if (listener != null) {
                    listener.onFriendsLoaded(result);
                }
            }

            @Override
            public void onFriendDelete(int errCode, String errMsg) {
                if (listener != null) {
                    listener.onFriendsLoadFailed(errCode, errMsg);
                }
            }
        });
    }

    /**
     * Static shortcut to the contact module, the same module that loadData binds to.
     */
    public static ContactModule getContactModule() {
        return ImCoreProvider.getInstance().getContactModule();
    }

    public interface FriendListLoaderListener {
        void onFriendsLoaded(ArrayList<Friend> result);

        void onFriendsLoadFailed(int errCode, String errMsg);
    }

}
