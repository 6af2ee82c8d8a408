/*
 * Runs contact search for the search screen. loadData subscribes to the contact module so that
 * onSearchReady fires when friends finish loading. search then filters the cached friends with
 * ContactHelper.filterFriends and the group list by case-insensitive nick name plus isBit1024Set,
 * and sends one combined list to showResults. searchFriends does the friend half on a list the
 * caller supplies, and two static helpers read a single friend or the whole cached list.
 */
package com.syvitia.android.linkmessenger.ui.contacts.contract.impl;

import com.syvitia.android.linkmessenger.model.SearchBean;
import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.android.linkmessenger.ui.contacts.contract.SearchView;
import com.syvitia.android.linkmessenger.utils.ContactHelper;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.GroupInfo;
import com.syvitia.im.core.module.contact.GroupContactManager;
import com.syvitia.im.core.module.contact.helper.GroupSettingUtil;
import com.syvitia.im.core.storage.contact.FriendActionListener;

import java.util.ArrayList;
import java.util.List;

public final class SearchPresenter extends BasePresenter implements SearchView {

    /* ***************************************************************************************************************
     * Fields
     */
    public SearchListener view;

    /* ***************************************************************************************************************
     * Constructor
     */
    public SearchPresenter(SearchListener view) {
        this.view = view;
    }

    /* ***************************************************************************************************************
     * Init
     */
    @Override
    public void loadData() {
        // Only onFriendsLoaded is forwarded; group loading raises no signal here.
        bindModule(ImCoreProvider.getInstance().getContactModule(), new FriendActionListener() {
            @Override
            public void onFriendsLoaded() {
                if (view != null) {
                    view.onSearchReady();
                }
            }
        });
    }

    /* ***************************************************************************************************************
     * Search Methods
     */
    public void search(final String letter) {
        // filter friends - normal case
        List<Friend> fListFiltered = ContactHelper.filterFriends(ImCoreProvider.getInstance().getContactModule().getCachedFriendList(), null, letter);

        // filter groups
        GroupContactManager groupContactManager = ImCoreProvider.getInstance().getGroupContactManager();
        List<GroupInfo> gListFiltered = new ArrayList<>();
        // A copy taken under the cache's lock, so a reload on another thread cannot change it here.
        for (GroupInfo gi : groupContactManager.getGroupList()) {
            // A group is kept only when its nick name contains the text after default-locale
            // lowercasing and it passes isBit1024Set, the same test GroupPresenter.loadGroups
            // applies.
            if (gi.getGroupNickName().toLowerCase().contains(letter.toLowerCase()) &&
                    GroupSettingUtil.isBit1024Set(gi)) {
                gListFiltered.add(gi);
            }
        }

        // display results
        List<SearchBean> results = new ArrayList<>();
        // Friends come first, then groups, and isFirstPosition marks the first entry of each
        // section; for example, two friends and one group give true, false, true.
        for (int i = 0; i < fListFiltered.size(); i++) {
            Friend friend = fListFiltered.get(i);
            SearchBean bean = new SearchBean(friend);
            bean.isFirstPosition = (i == 0);
            results.add(bean);
        }

        // The group loop restarts its index at 0, which sets the flag on the first group.
        for (int i = 0; i < gListFiltered.size(); i++) {
            GroupInfo group = gListFiltered.get(i);
            SearchBean bean = new SearchBean(group);
            bean.isFirstPosition = (i == 0);
            results.add(bean);
        }

        // set result
        if (view != null) {
            view.showResults(results);
        }
    }

    /**
     * Filters the given list instead of the cache and yields only friend beans, with
     * isFirstPosition set on the first one; when nothing matches, an empty list is still sent to
     * showResults.
     */
    public void searchFriends(final String letter, List<Friend> list) {
        // filter friends
        List<Friend> fListFiltered = ContactHelper.filterFriends(list, null, letter);

        // display results
        List<SearchBean> results = new ArrayList<>();
        for (int i = 0; i < fListFiltered.size(); i++) {
            Friend friend = fListFiltered.get(i);
            SearchBean bean = new SearchBean(friend);
            bean.isFirstPosition = (i == 0);
            results.add(bean);
        }

        // set result
        if (view != null) {
            view.showResults(results);
        }
    }

    public static Friend findFriend(String userName) {
        // Static, so callers can use it without a presenter instance; it reads the contact
        // module's cache by user name.
        return ImCoreProvider.getInstance().getContactModule().getCachedFriend(userName);
    }

    public static ArrayList<Friend> getFriendList() {
        // Returns the contact module's cached friend list without filtering; search reads the same
        // source.
        return ImCoreProvider.getInstance().getContactModule().getCachedFriendList();
    }

}
