/*
 * Declares, in View2, the callbacks through which the main screen's presenter pushes unread
 * counts, red points, moment state and group or friend results to the screen.
 */
package com.syvitia.android.linkmessenger.ui.main.presenter;

/**
 * What the main screen's presenter tells the screen.
 */
public interface MainContract {

    /**
     * MainPresenter holds one of these and calls it only after a null check. The moment state is
     * delivered from a Runnable posted to ThreadManager's handler, not from the calling thread.
     */
    interface View2 {
        /** The inviter to offer in the invite dialog. */
        void onVersionReady(String inviter);

        /** The "me" tab's flags changed. */
        void onTabFlag(boolean hasFlag);

        /** Shows or hides the "me" tab's red point. */
        void showRedPoint(boolean show);

        /** Moments: new posts, new notices and the count of unread comments. */
        void showMomentState(boolean hasNew, boolean hasNotice, int unreadCount);

        /** A moment record count arrived; type 0 means the unread count should be read again. */
        void onRecordCount(int type, int count, int total, boolean more);

        /** Something the badges show has changed. */
        void onNotify();

        /** The unread count of the chats as text, empty for none. */
        void onSessionChanged(String unreadText);

        /** A group changed; code 0 means it was brought up to date. */
        void onGroupUpdate(int code, String message);

        /** A friend event changed the connection state. */
        void onFriendEvent(int code, String message);
    }
}
