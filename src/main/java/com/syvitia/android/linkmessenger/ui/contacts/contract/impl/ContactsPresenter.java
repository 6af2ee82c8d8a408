/*
 * Feeds the contacts screen from the shared core provider. loadData subscribes to the contact
 * module and the app update manager, and turns their friend-load, friend-block and check-finished
 * events into onLoadComplete, onError and onRefresh on the listener. The screen then pulls data
 * synchronously: loadFriends pushes the cached friend list through showFriends, and the getters
 * read counters, activity tips and request parameters straight from the core modules. Each
 * listener call is null-guarded, so without a listener the presenter stays silent instead of
 * failing.
 */
package com.syvitia.android.linkmessenger.ui.contacts.contract.impl;

import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.android.linkmessenger.ui.contacts.contract.ContactsView;
import com.syvitia.android.linkmessenger.utils.ContactHelper;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.module.activity.ActivityManager2;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.im.core.storage.contact.FriendActionListener;
import com.syvitia.im.core.callback.system.AppUpdateCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ContactsPresenter extends BasePresenter implements ContactsView {

    /* ***************************************************************************************************************
     * Fields
     */
    ContactsListener listener;

    /* ***************************************************************************************************************
     * Constructor
     */
    public ContactsPresenter(ContactsListener listener) {
        this.listener = listener;
    }

    /* ***************************************************************************************************************
     * Init
     */
    @Override
    public void loadData() {
        super.loadData();

        // The anonymous listener calls the super implementations first, so any default handling in
        // FriendActionListener still runs before the screen is told.
        bindModule(ImCoreProvider.getInstance().getContactModule(), new FriendActionListener() {
            @Override
            public void onFriendsLoaded() {
                super.onFriendsLoaded();
                if (listener != null) {
                    listener.onLoadComplete();
                }
            }

            @Override
            public void onFriendBlock(String error) {
                super.onFriendBlock(error);
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });

        // Location Data
        bindModule(ImCoreProvider.getInstance().getAppUpdateManager(), new AppUpdateCallback() {
            @Override
            public void onCheckFinished() {
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
    }

    /* ***************************************************************************************************************
     * Interface Methods
     */
    @Override
    public void loadFriends(String filterString) {
        // Reads the cached list synchronously on the caller's thread and hands it straight to
        // showFriends.
        ArrayList<Friend> friends = ImCoreProvider.getInstance().getContactModule().getCachedFriendList();
        if (listener != null) {
            listener.showFriends(friends);
        }
    }

    @Override
    public ArrayList<String> getUserNames(List<Friend> friends) {
        // Delegates to ContactHelper.getFirstLetters and returns its list unchanged.
        ArrayList<String> displayIndex = ContactHelper.getFirstLetters(friends);

        return displayIndex;
    }

    @Override
    public long getUnreadCount() {
        // Reads one counter from the core counter manager by a fixed key.
        return ImCoreProvider.getInstance().getCounterManager().getCount(7);
    }

    @Override
    public boolean isInviteAllowed() {
        ActivityManager2 activityManager = ImCoreProvider.getInstance().getActivityManager();
        // Invites are allowed exactly when the activity manager reports its tip as active;
        // NewFriendPresenter uses the same test.
        return activityManager.isTipActive();
    }

    @Override
    public String getTip1() {
        ActivityManager2 activityManager = ImCoreProvider.getInstance().getActivityManager();
        String tip;
        // Without a current activity there are no tips, so the method returns an empty string
        // rather than null.
        if (activityManager.activity != null) {
            // pick the tip for the current language
            String language = ConfigManager.getInstance().getLanguageCode();
            // English takes entry 0 and Russian takes entry 1, each only when TipCount shows that
            // entry exists; any other language, or a list that is too short, gives an empty
            // string. For example, language "ru" with TipCount 1 returns "" because entry 1 is not
            // counted.
            tip = "en".equals(language) && activityManager.activity.TipCount > 0L ? activityManager.activity.TipList[0].Tip1
                    : "ru".equals(language) && activityManager.activity.TipCount > 1L ? activityManager.activity.TipList[1].Tip1 : "";
        } else {
            tip = "";
        }
        return tip;
    }

    @Override
    public String getTip2() {
        ActivityManager2 activityManager = ImCoreProvider.getInstance().getActivityManager();
        String tip;
        if (activityManager.activity != null) {
            // pick the tip for the current language
            String language = ConfigManager.getInstance().getLanguageCode();
            // Same selection as getTip1, but reads Tip2 from the chosen entry.
            tip = "en".equals(language) && activityManager.activity.TipCount > 0L ? activityManager.activity.TipList[0].Tip2
                    : "ru".equals(language) && activityManager.activity.TipCount > 1L ? activityManager.activity.TipList[1].Tip2 : "";
        } else {
            tip = "";
        }
        return tip;
    }

    @Override
    public HashMap<String, String> getContactTags() {
        ActivityManager2 activityManager = ImCoreProvider.getInstance().getActivityManager();
        // Returns whatever map the activity manager builds as request parameters; no tags are
        // added here.
        return activityManager.buildRequestParams();
    }
}
