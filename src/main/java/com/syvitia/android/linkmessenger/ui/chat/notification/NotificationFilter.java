/*
 * A veto hook that lets a screen hide the default notification for events it already shows.
 */
package com.syvitia.android.linkmessenger.ui.chat.notification;

/**
 * Registered in NotificationHelper.pendingNotifications under a notification code. When it
 * returns true for an event, the default notification for that event is not posted.
 */
public interface NotificationFilter {
    boolean isFiltered(int notificationRes, String content, String msgId, int type);
}
