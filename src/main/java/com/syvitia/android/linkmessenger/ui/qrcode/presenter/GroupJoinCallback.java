/*
 * Keeps a reference to the group join presenter for the avatar callback it implements; the
 * presenter is fixed at construction.
 */
package com.syvitia.android.linkmessenger.ui.qrcode.presenter;

import com.syvitia.android.linkmessenger.utils.AvatarUtils;

/**
 * The group picture of a group about to be joined, drawn for the presenter of the join screen.
 */
public final class GroupJoinCallback implements AvatarUtils.AvatarCallback {
    final GroupJoinPresenter presenter;

    public GroupJoinCallback(GroupJoinPresenter presenter) {
        this.presenter = presenter;
    }
}
