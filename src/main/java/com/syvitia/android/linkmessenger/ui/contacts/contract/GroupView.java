/*
 * Declares the contract for the group list screen. The screen implements GroupListener to receive
 * the full or filtered group list and change notices. The presenter loads groups, loads a group
 * avatar into an image view and filters a given list by text.
 */
package com.syvitia.android.linkmessenger.ui.contacts.contract;

import android.widget.ImageView;

import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.im.core.dao.model.GroupInfo;

import java.util.List;

public interface GroupView extends Presenter {

    /* ***************************************************************************************************************
     * Listener
     */
    interface GroupListener {

        void showGroups(List<GroupInfo> groups);

        void showFilteredGroups(List<GroupInfo> groups);

        void onGroupsChanged();

    }

    /* ***************************************************************************************************************
     * Interface Methods
     */

    void loadGroups();

    void loadAvatar(ImageView imgHead, long chatRoomId, long avatarServer);

    void filterGroups(List<GroupInfo> groups, String text);

}
