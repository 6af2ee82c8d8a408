/*
 * Defines a view contract that extends Presenter, with a nested Callback through which a main
 * screen receives connection, sync, loading, unread-count, title, nickname and error updates.
 */
package com.syvitia.android.linkmessenger.ui.main.view;

import com.syvitia.android.linkmessenger.ui.base.Presenter;

public interface MainView extends Presenter {

    interface Callback {
        /**
         * Connection, sync state and progress come together in one call.
         */
        void onAccountState(final boolean connected, final boolean isSynced, final int progress);

        void setConnected(final boolean isConnect);

        void setLoading(final boolean isLoading);

        void showUnreadCount(final int addCount, final int reqCount, final int contactsCount, final boolean isNavigation);

        void showErrorMessage(final int nRetCode, final String strErrMsg);

        void showTitle(final String title);

        void showNickname(final String nickName);

        void onSyncFailed(final int nRetCode, final String strErrMsg);

        void onDataRefreshed();
    }

}
