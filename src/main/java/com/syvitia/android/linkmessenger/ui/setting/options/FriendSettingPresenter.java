/*
 * Presenter for one friend's settings screen. loadData subscribes to the friend module and the
 * sync-setting module through registerCallback. It passes friend-list results and errors to a
 * FriendSettingListener, which may be null and is checked before each call.
 */
package com.syvitia.android.linkmessenger.ui.setting.options;

import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.callback.friend.FriendListListener;
import com.syvitia.im.core.callback.setting.SyncSettingsListener;
import com.syvitia.im.core.dao.model.Friend;

import java.util.ArrayList;

public final class FriendSettingPresenter extends BaseSettingPresenter {
    /**
     * This field is public and is never written in this class, so whatever the caller assigns is
     * what onFriendLoaded receives.
     */
    public Friend selectedFriend;
    FriendSettingListener callback;


    public FriendSettingPresenter(FriendSettingListener callback) {
        this.callback = callback;

    }

    @Override
    public final void loadData() {
        registerCallback(CoreManager2.getInstance().getFriendModule(), new FriendListListener() {

            @Override
            public final void onFriendListLoaded(ArrayList<Friend> friends) {
                if (callback != null) {
                    // The loaded list is ignored: the listener gets the current selectedFriend,
                    // which may be null.
                    callback.onFriendLoaded(selectedFriend);
                }
            }

            @Override
            public final void onError(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onError(errCode, errMsg);
                }
            }
        });
        // This listener overrides no methods, so sync-setting events are not passed on from here.
        registerCallback(CoreManager2.getInstance().getSyncSettingModule(), new SyncSettingsListener() {});

    }


    public interface FriendSettingListener {
        void onError(int errCode, String errMsg);
        void onFriendLoaded(Friend selectedFriend);
    }


}
