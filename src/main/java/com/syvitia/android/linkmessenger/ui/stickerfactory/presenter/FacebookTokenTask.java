/*
 * Checks Facebook login state and reports it to the presenter's view. doInBackground reads the
 * current access token, copies its user id into the presenter's fbUid and keeps the token string
 * in accessToken. onPostExecute then reports logged in when that string is non-empty, and not
 * logged in otherwise. When there is no current token, fbUid is left untouched.
 */
package com.syvitia.android.linkmessenger.ui.stickerfactory.presenter;

import android.text.TextUtils;

import com.facebook.AccessToken;
import com.syvitia.app.common.thread.CustomAsyncTask;

/**
 * @Title: 获取facebook token
 */
public final class FacebookTokenTask extends CustomAsyncTask {
    final StickerMakePresenter presenter;
    String accessToken = "";

    public FacebookTokenTask(StickerMakePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null) {
            accessToken = token.getToken();
            presenter.fbUid = token.getUserId();
        }

        return "";
    }

    @Override
    protected final void onPostExecute(Object result) {
        //check login credentials
        if (presenter.viewCallback != null) {
            if (TextUtils.isEmpty(accessToken)) {
                presenter.viewCallback.onFacebookNotLoggedIn();
            } else {
                presenter.viewCallback.onFacebookLoggedIn();
            }
        }
    }
}
