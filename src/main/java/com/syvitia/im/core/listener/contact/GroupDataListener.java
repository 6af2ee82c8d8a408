/*
 * Sends both GroupListener events, a member sync and a refresh, to the single onDataChanged an
 * implementer must write; overriding either default bypasses that routing.
 */
package com.syvitia.im.core.listener.contact;

/**
 * Group data changed: the members were synced or the group view is to be refreshed.
 */
public interface GroupDataListener extends com.syvitia.im.core.callback.group.GroupListener {

    void onDataChanged();

    @Override
    default void onGroupMembersSynced() {
        onDataChanged();
    }

    @Override
    default void onRefresh() {
        onDataChanged();
    }
}
