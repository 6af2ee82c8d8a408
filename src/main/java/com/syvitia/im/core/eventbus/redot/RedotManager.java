/*
 * Keeps red dots as REDOT rows with a parent id, so a dot and its direct children can be set,
 * queried and cleared together through the system database's RedotDao. Badge numbers are not
 * stored here, except the greeting count, which ConfigManager holds under a key scoped to the
 * user. Every other change only posts a RedCnt with an action code, and subscribers then read the
 * counts again. Each database method does nothing, or returns false or null, while the system
 * database or its session is missing.
 */
package com.syvitia.im.core.eventbus.redot;

import android.os.Handler;
import android.os.Looper;

import com.syvitia.im.core.dao.RedotDao;
import com.syvitia.im.core.dao.model.Redot;
import com.syvitia.im.core.eventbus.model.RedCnt;
import com.syvitia.im.core.module.BaseModule;
import com.syvitia.im.core.module.contact.PossibleFriendModule;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.im.core.module.system.DatabaseManager;

import de.greenrobot.dao.query.QueryBuilder;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * The red dots of the app. A red dot is a row of the REDOT table in the system database; it shows
 * while its status is {@link #STATUS_SHOWN}. Changes of the counts behind the contact badges are
 * posted as {@link RedCnt} events.
 */
public class RedotManager extends BaseModule {

    /** New friend requests. */
    public static final int ACTION_FRIEND_REQUEST = 1000001;
    /** New friend recommendations. */
    public static final int ACTION_FRIEND_COMMAND = 1000002;
    /** New greetings from people nearby. */
    public static final int ACTION_HELLO = 1000004;
    /** New chats from Facebook friends. */
    public static final int ACTION_FB_CHAT = 1000005;
    /** New moments of Facebook friends. */
    public static final int ACTION_FB_MOMENTS = 1000006;
    /** New messages from the desktop client. */
    public static final int ACTION_DESKTOP_MSG = 1000007;

    /**
     * Status values stored in a row; hasRedDot treats any other value, or null, as not shown.
     */
    public static final int STATUS_SHOWN = 1;
    public static final int STATUS_CLEARED = 0;

    private static final String KEY_HELLO_COUNT = "redot_hello_count";

    /**
     * Bound to the main looper, so tasks passed to post run on the main thread whichever thread
     * calls post.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs the task on the main thread.
     */
    public final void post(Runnable task) {
        mainHandler.post(task);
    }

    private RedotDao getRedotDao() {
        // Null while the system core module or its DAO session is missing; every caller treats
        // that as no dots.
        DatabaseManager db = controller.getSystemCoreModule();
        return (db != null && db.sysDaoSession != null) ? db.sysDaoSession.redotDao : null;
    }

    private Redot findRedot(long redotId) {
        RedotDao dao = getRedotDao();
        // Null when the DAO is unavailable or no row has this key.
        return dao == null ? null : (Redot) dao.load(redotId);
    }

    /**
     * Shows the red dot, under the given parent.
     */
    public final void setRedDot(long redotId, long parentId) {
        RedotDao dao = getRedotDao();
        if (dao != null) {
            // Writes the dot as shown under parentId; with no DAO the call is lost and nothing is
            // retried.
            dao.insertOrReplace(new Redot(null, redotId, parentId, STATUS_SHOWN, null));
        }
    }

    /**
     * Whether the red dot, or one of the red dots under it, is shown.
     */
    public final boolean hasRedDot(long redotId) {
        Redot redot = findRedot(redotId);
        // Status is a nullable Integer, so it is null-checked before the unboxing comparison.
        if (redot != null && redot.getStatus() != null && redot.getStatus() == STATUS_SHOWN) {
            return true;
        }
        RedotDao dao = getRedotDao();
        if (dao == null) {
            return false;
        }
        // Checks direct children only, so a shown grandchild does not count. Example: dot 1
        // cleared with child 2 shown gives true.
        return QueryBuilder.internalCreate(dao)
                .where(RedotDao.Properties.ParentId.eq(redotId), RedotDao.Properties.Status.eq(STATUS_SHOWN))
                .count() > 0;
    }

    /**
     * Whether the red dot is known at all, shown or cleared.
     */
    public final boolean isRedDotEnabled(long redotId) {
        // A cleared row still counts, so this tells a dot that was never set from one that was
        // cleared.
        return findRedot(redotId) != null;
    }

    /**
     * Clears the red dot and the red dots under it, and tells the badges.
     */
    public final void clearRedPoint(long redotId) {
        RedotDao dao = getRedotDao();
        if (dao == null) {
            return;
        }
        // The dot's own row is cleared only if it exists, but its children are cleared by parent
        // id even when it does not.
        Redot redot = findRedot(redotId);
        if (redot != null) {
            redot.setStatus(STATUS_CLEARED);
            dao.update(redot);
        }
        // Direct children only, matching hasRedDot; grandchildren keep their status.
        List<Redot> children = QueryBuilder.internalCreate(dao)
                .where(RedotDao.Properties.ParentId.eq(redotId)).list();
        for (Redot child : children) {
            child.setStatus(STATUS_CLEARED);
            dao.update(child);
        }
        // Posts all three contact actions whichever dot was cleared.
        refresh();
    }

    /**
     * Unread possible friends of one contact type.
     */
    public final long getCount(int contactType) {
        // Same count as EventPoster's VK and other helpers, but reached through this module's
        // controller.
        PossibleFriendModule module = controller.getPossibleFriendModule();
        return module != null ? module.countUnreadByType(contactType) : 0;
    }

    /**
     * Tells the badges to count again.
     */
    public final void refresh() {
        // Three events, each with cnt 0; subscribers read the count for each action again.
        postRed(ACTION_FRIEND_REQUEST);
        postRed(ACTION_FRIEND_COMMAND);
        postRed(ACTION_HELLO);
    }

    /**
     * Posts only the friend request action, unlike refresh.
     */
    public final void updateBadge() {
        postRed(ACTION_FRIEND_REQUEST);
    }

    /**
     * Same shape as EventPoster.post: action only, cnt 0.
     */
    private static void postRed(int action) {
        RedCnt redCnt = new RedCnt();
        redCnt.action = action;
        EventBus.getDefault().post(redCnt);
    }

    public static void postFriendRequestRed() {
        postRed(ACTION_FRIEND_REQUEST);
    }

    /**
     * Posts the same event as postFriendCommandRed.
     */
    public static void postFriendCommand() {
        postRed(ACTION_FRIEND_COMMAND);
    }

    public static void postFriendCommandRed() {
        postRed(ACTION_FRIEND_COMMAND);
    }

    /**
     * The flag is written and committed before the event, so a subscriber that reads it sees true.
     */
    public static void postFbChatRed() {
        setUnreadFlag("fb_chat_unread");
        postRed(ACTION_FB_CHAT);
    }

    public static void postFbMomentsRed() {
        setUnreadFlag("fb_moments_unread");
        postRed(ACTION_FB_MOMENTS);
    }

    public static void postDesktopMsgRed() {
        setUnreadFlag("desktop_msg_unread");
        postRed(ACTION_DESKTOP_MSG);
    }

    /**
     * Marks something of the logged-in account as unread, under the given key.
     */
    public static void setUnreadFlag(String key) {
        // The key goes through getUserScopedKey, so each account keeps its own flag.
        ConfigManager config = ConfigManager.getInstance();
        config.putBoolean2(ConfigManager.getUserScopedKey(key), true);
        config.commitEdits();
    }

    /**
     * One more greeting from people nearby.
     */
    public static void increaseHelloCount() {
        ConfigManager config = ConfigManager.getInstance();
        String key = ConfigManager.getUserScopedKey(KEY_HELLO_COUNT);
        // A missing key reads as 0, so the first greeting stores 1.
        config.putInt2(key, config.getInt(key, 0) + 1);
        config.commitEdits();
        // Unlike the other posts, this event carries the count itself.
        EventBus.getDefault().post(getHelloRedCnt());
    }

    /**
     * The greetings from people nearby were seen: their count goes back to 0.
     */
    public static void clearHelloCount() {
        ConfigManager config = ConfigManager.getInstance();
        config.putInt2(ConfigManager.getUserScopedKey(KEY_HELLO_COUNT), 0);
        config.commitEdits();
        // The event carries cnt 0.
        EventBus.getDefault().post(getHelloRedCnt());
    }

    /**
     * The count of greetings from people nearby.
     */
    public static RedCnt getHelloRedCnt() {
        RedCnt redCnt = new RedCnt();
        redCnt.action = ACTION_HELLO;
        // Reads the key scoped to the logged-in user.
        redCnt.cnt = ConfigManager.getInstance().getInt(ConfigManager.getUserScopedKey(KEY_HELLO_COUNT), 0);
        return redCnt;
    }
}
