/*
 * Drives the group list screen. loadData subscribes to the group contact manager and forwards each
 * groups-loaded event to onGroupsChanged. After that, the screen can call loadGroups to receive
 * the groups that pass GroupSettingUtil.isBit1024Set. filterGroups works on a list the caller
 * passes in and matches group nick names case-insensitively, while loadAvatar hands image loading
 * to AvatarLoader.
 */
package com.syvitia.android.linkmessenger.ui.contacts.contract.impl;

import android.text.TextUtils;
import android.widget.ImageView;

import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.android.linkmessenger.ui.contacts.contract.GroupView;
import com.syvitia.android.linkmessenger.utils.AvatarLoader;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.GroupInfo;
import com.syvitia.im.core.module.contact.helper.GroupSettingUtil;
import com.syvitia.im.core.storage.contact.ContactListener;

import java.util.ArrayList;
import java.util.List;

public final class GroupPresenter extends BasePresenter implements GroupView {

    /* ***************************************************************************************************************
     * Fields
     */
    GroupListener view;

    /* ***************************************************************************************************************
     * Constructor
     */
    public GroupPresenter(GroupListener view) {
        this.view = view;
    }

    /* ***************************************************************************************************************
     * Init
     */
    @Override
    public void loadData() {
        super.loadData();

        // Only onGroupsLoaded is overridden; the screen is told that groups changed and pulls them
        // again through loadGroups.
        bindModule(ImCoreProvider.getInstance().getGroupContactManager(), new ContactListener() {
            @Override
            public void onGroupsLoaded() {
                if (view != null) {
                    view.onGroupsChanged();
                }
            }
        });
    }

    /* ***************************************************************************************************************
     * Interface Methods
     */
    @Override
    public void loadGroups() {
        // With no view, the group list is not even read.
        if (view != null) {
            List<GroupInfo> filteredList = new ArrayList<>();
            for (GroupInfo chatroom : ImCoreProvider.getInstance().getGroupContactManager().getGroupList()) {
                // Groups failing isBit1024Set are left out, so showGroups may get fewer groups
                // than the manager holds, or an empty list.
                if (GroupSettingUtil.isBit1024Set(chatroom)) filteredList.add(chatroom);
            }

            view.showGroups(filteredList);
        }
    }

    @Override
    public void loadAvatar(ImageView imgHead, long chatRoomId, long avatarServer) {
        // The callback is an empty anonymous AvatarLoader.AvatarLoadCallback, so only its default
        // methods run once loading ends.
        AvatarLoader.loadAvatarWithCallback(imgHead, chatRoomId, avatarServer, new AvatarLoader.AvatarLoadCallback() {});
    }

    @Override
    public void filterGroups(List<GroupInfo> resource, String text) {
        // load default
        if (TextUtils.isEmpty(text)) {
            // For empty text, a non-empty source list is shown as is; execution then continues
            // into the filter below.
            if (view != null && !resource.isEmpty()) {
                view.showFilteredGroups(resource);
            }
        }

        // filter
        List<GroupInfo> results = new ArrayList<>();

        for (GroupInfo chatroom : resource) {
            // Both sides are lowercased with the default locale before matching; for example, text
            // "Ch" matches groups named "Chess club" and "Lunch".
            if (chatroom.getGroupNickName().toLowerCase().contains(text.toLowerCase())) {
                results.add(chatroom);
            }
        }

        if (view != null) {
            view.showFilteredGroups(results);
        }
    }
}
