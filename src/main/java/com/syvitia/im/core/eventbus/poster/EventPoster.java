/*
 * Wraps EventBus so that callers post RedCnt events holding only an action code, and reads badge
 * counts from the friend request and possible friend modules, reached through CoreManager. Several
 * posters share one action: each read and changed pair posts the same RedotManager action, so
 * subscribers recount instead of learning which one happened. Every counter returns 0 while its
 * module is null, and markFriendRequestsRead then does nothing. markFriendRequestsRead is the only
 * member that needs the instance; everything else is static.
 */
package com.syvitia.im.core.eventbus.poster;

import com.syvitia.im.core.CoreManager;
import com.syvitia.im.core.eventbus.model.RedCnt;
import com.syvitia.im.core.eventbus.redot.RedotManager;
import com.syvitia.im.core.module.contact.FriendRequestManager;
import com.syvitia.im.core.module.contact.PossibleFriendModule;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts the core's events on the event bus and reads the counts behind the contact badges.
 */
public final class EventPoster {

    /** Red dot group of the settings entries. */
    public static final long SETTING_NOTICE = 1000L;
    /** Red dot group of the account entries. */
    public static final long ACCOUNT_NOTICE = 10000L;

    /** New messages were synced. */
    public static final int ACTION_NEW_MESSAGES = 4000001;
    /** The first chat of the day was opened. */
    public static final int ACTION_LAUNCH_CHAT = 4000002;
    /** The moments were opened for the first time of the day. */
    public static final int ACTION_LAUNCH_MOMENTS = 4000003;
    /** Contacts were added or removed by a sync. */
    public static final int ACTION_CONTACTS_CHANGED = 4000004;

    /** Contact type of VK friends. */
    public static final int CONTACT_TYPE_VK = 11;
    /** Contact type of the other social friends (Facebook). */
    public static final int CONTACT_TYPE_OTHER = 9;

    /**
     * Eager singleton whose instance holds no state.
     */
    private static final EventPoster INSTANCE = new EventPoster();

    private EventPoster() {
    }

    public static EventPoster getInstance() {
        return INSTANCE;
    }

    /**
     * Only the action is set and cnt stays 0, so a subscriber must read the real number itself,
     * e.g. through getContactRequestCount.
     */
    private static void post(int action) {
        RedCnt redCnt = new RedCnt();
        redCnt.action = action;
        EventBus.getDefault().post(redCnt);
    }

    /**
     * The friend requests were read: the new friend requests no longer count.
     */
    public final void markFriendRequestsRead() {
        FriendRequestManager manager = CoreManager.getInstance().getFriendRequestManager();
        if (manager != null) {
            manager.clearRequestFriendUnread();
        }
    }

    /**
     * Posts the same action as postRequestFriendChanged, so a subscriber handles read and changed
     * alike.
     */
    public static void postFriendRequestsRead() {
        post(RedotManager.ACTION_FRIEND_REQUEST);
    }

    /**
     * Shares ACTION_HELLO with postSayHelloChanged; the greeting count is kept apart, by
     * RedotManager's increaseHelloCount and clearHelloCount.
     */
    public static void postSayHellosRead() {
        post(RedotManager.ACTION_HELLO);
    }

    public static void postRequestFriendChanged() {
        post(RedotManager.ACTION_FRIEND_REQUEST);
    }

    public static void postSayHelloChanged() {
        post(RedotManager.ACTION_HELLO);
    }

    /**
     * The possible friends changed.
     */
    public static void postUpdate() {
        // Uses RedotManager's recommendation action, not this class's ACTION_CONTACTS_CHANGED.
        post(RedotManager.ACTION_FRIEND_COMMAND);
    }

    public static void postContactsChanged() {
        post(ACTION_CONTACTS_CHANGED);
    }

    public static void postNewMessages() {
        post(ACTION_NEW_MESSAGES);
    }

    public static void postLaunchChat() {
        post(ACTION_LAUNCH_CHAT);
    }

    public static void postLaunchMoments() {
        post(ACTION_LAUNCH_MOMENTS);
    }

    /**
     * Drops the events that were posted sticky, for a new account.
     */
    public static void clearAll() {
        // Removes every sticky event on the default bus, not only ones from this class; the posts
        // here use post, not postSticky.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * Pending friend requests.
     */
    public static long getContactRequestCount() {
        FriendRequestManager manager = CoreManager.getInstance().getFriendRequestManager();
        // 0 while the friend request manager is null.
        return manager != null ? manager.countPendingRequests() : 0;
    }

    /**
     * Unread possible friends of all contact types.
     */
    public static long getRecommendTotal() {
        // Counts every contact type, so it can be larger than the VK and other counts added
        // together.
        PossibleFriendModule module = CoreManager.getInstance().getPossibleFriendModule();
        return module != null ? module.countUnreadPossibleFriends() : 0;
    }

    /**
     * Counts contact type 11 only.
     */
    public static long getVkRecommendCount() {
        PossibleFriendModule module = CoreManager.getInstance().getPossibleFriendModule();
        return module != null ? module.countUnreadByType(CONTACT_TYPE_VK) : 0;
    }

    /**
     * Counts contact type 9 only.
     */
    public static long getOtherRecommendCount() {
        PossibleFriendModule module = CoreManager.getInstance().getPossibleFriendModule();
        return module != null ? module.countUnreadByType(CONTACT_TYPE_OTHER) : 0;
    }
}
