/*
 * Reports a friend to a caller-supplied callback once the friend module finishes loading its list,
 * and forwards that module's errors to the same callback. loadData binds one listener to the
 * friend module and another to the sync module through the inherited bindModule.
 */
package com.syvitia.android.linkmessenger.ui.setting.account;

import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.callback.friend.FriendListListener;
import com.syvitia.im.core.storage.location.SyncStatusListener;
import com.syvitia.im.core.dao.model.Friend;

import java.util.ArrayList;

public final class FriendInfoLoader extends AccountSettingBase {
    /**
     * 好友信息回调
     */
    public interface Callback {
        void onError(int errorCode, String errorMsg);

        void onFriendLoaded(Friend contact);
    }

    /**
     * May be null, so each listener checks it before calling.
     */
    Callback callback;

    /**
     * Public and set from outside; it is handed to the callback as it stands, even if null.
     */
    public Friend selectedFriend;

    public FriendInfoLoader(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void loadData() {
        bindModule(ImCoreProvider.getInstance().getFriendModule(), new FriendListListener() {
            @Override
            public void onFriendListLoaded(ArrayList<Friend> arrayList) {
                if (callback != null) {
                    // The loaded list is not read here; the callback gets whatever selectedFriend
                    // holds when loading finishes.
                    callback.onFriendLoaded(selectedFriend);
                }
            }

            @Override
            public void onError(int reqType, String reqDesc) {
                if (callback != null) {
                    // The error code and message are passed on as they are.
                    callback.onError(reqType, reqDesc);
                }
            }
        });

        bindModule(ImCoreProvider.getInstance().getSyncModule(), new SyncStatusListener() {
        });
    }
}
