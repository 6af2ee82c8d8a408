/*
 * Reads the SDK's current access token in doInBackground and copies its user id into the
 * presenter. In onPostExecute it then reports onNoToken when no token was found, or starts
 * requestFbFriends with it; fbToken stays "" when there is no current token.
 */
package com.syvitia.android.linkmessenger.ui.add.search;

import android.text.TextUtils;

import com.facebook.AccessToken;
import com.syvitia.app.common.thread.CustomAsyncTask;

/**
 * 获取Fackbook token
 */

public final class FbTokenTask extends CustomAsyncTask {
    final FacebookFriendPresenter presenter;
    String fbToken = "";

    public FbTokenTask(FacebookFriendPresenter presenter) {
        this.presenter = presenter;
    }

    @Override protected final Object doInBackground(Object[] params) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            fbToken = accessToken.getToken();
            presenter.fbUserId = accessToken.getUserId();
        }
        return "";
    }

    @Override protected final void onPostExecute(Object obj) {
        if (TextUtils.isEmpty(fbToken)) {
            presenter.view.onNoToken();
        } else {
            presenter.requestFbFriends(fbToken);
        }
    }
}
