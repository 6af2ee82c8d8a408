/*
 * Declares the contract between the contacts screen and its presenter. The screen implements
 * ContactsListener to receive friend lists, load completion, errors and refresh requests. The
 * presenter side answers loadFriends and the queries for index letters, unread count, invite
 * state, tip texts and tag parameters.
 */
package com.syvitia.android.linkmessenger.ui.contacts.contract;

import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.im.core.dao.model.Friend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public interface ContactsView extends Presenter {

    /* ***************************************************************************************************************
     * Listener
     */
    interface ContactsListener  {
        void showFriends(List<Friend> friends);
        void onLoadComplete();
        void onError(String errorMessage);
        void onRefresh();
    }

    /* ***************************************************************************************************************
     * Interface Methods
     */

    void loadFriends(String filterString);

    ArrayList<String> getUserNames(List<Friend> friends);

    long getUnreadCount();

    boolean isInviteAllowed();

    String getTip1();

    String getTip2();

    HashMap<String, String> getContactTags();

}
