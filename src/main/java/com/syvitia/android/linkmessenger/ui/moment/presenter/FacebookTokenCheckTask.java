/*
 * Checks off the calling thread whether the Facebook SDK holds a current access token and copies
 * its user id into the presenter. On completion it reports through the presenter's callback:
 * onVkTokenMissing when no token string was found, onVkLoginSuccess otherwise.
 */
package com.syvitia.android.linkmessenger.ui.moment.presenter;

import android.text.TextUtils;

import com.facebook.AccessToken;
import com.syvitia.app.common.thread.CustomAsyncTask;

public final class FacebookTokenCheckTask extends CustomAsyncTask {

    public FacebookTokenCheckTask( FacebookSharePresenter sharePresenter ) {
        presenter = sharePresenter;
        // Starts empty, so a null current token leads to onVkTokenMissing.
        accessToken = "";
    }

    protected final Object doInBackground( Object params[] ) {
        AccessToken accesstoken = AccessToken.getCurrentAccessToken();
        if ( accesstoken != null ) {
            accessToken = accesstoken.getToken();
            presenter.facebookUserId = accesstoken.getUserId();
        }
        // onPostExecute ignores this value and reads the accessToken field instead.
        return "";
    }

    final FacebookSharePresenter presenter;
    String accessToken;

    protected final void onPostExecute(Object result) {
        if (TextUtils.isEmpty(accessToken))
            presenter.callback.onVkTokenMissing();
        else
            presenter.callback.onVkLoginSuccess();
    }
}
