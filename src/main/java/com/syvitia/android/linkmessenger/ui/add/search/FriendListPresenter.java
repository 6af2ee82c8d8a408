/*
 * Binds the friend module in loadData and forwards its loaded friend list or error to the
 * FriendListListener, when one is set. The class also carries state for the verify callbacks in
 * this package: AcceptFriendCallback and VerifyFriendCallback read the listener field, and
 * VerifyFriendCallback reads userName.
 */
package com.syvitia.android.linkmessenger.ui.add.search;

import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.callback.listener.FriendLoadListener;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.RequestFriend;

import java.util.ArrayList;
import java.util.List;

public final class FriendListPresenter extends BasePresenter {

    public interface FriendListListener {

        void onIdsLoaded(List<String> responseList);

        void onFriendsLoaded(ArrayList<Friend> result);

        void onRequestError(int errorCode, String msg);

        void onAddSuccess(String userName);

        void onAddError(int errorCode, String msg);

        void onError(int errorCode, String msg);
    }

    FriendListListener listener;

    /**
     * Must be set before a VerifyFriendCallback result arrives. It selects that user's status from
     * the results and is the name passed to onAddSuccess, to markLocalFlag and to the flag
     * builder.
     */
    public String userName;

    public RequestFriend requestFriend;

    public FriendListPresenter(FriendListListener listener) {
        this.listener = listener;
    }

    @Override
    public final void loadData() {
        bindModule(CoreManager2.getInstance().getFriendModule(), new FriendLoadListener() {
            @Override
            public void onFriendsLoaded(ArrayList<Friend> friendList) {
                if (listener != null) {
                    listener.onFriendsLoaded(friendList);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (listener != null) {
                    listener.onError(errCode, errMsg);
                }
            }
        });
    }
}
