/*
 * Looks up the current Facebook access token, copies its user id onto the shared SharePresenter,
 * and afterwards tells the presenter's callback whether a non-empty token was found.
 */
package com.syvitia.android.linkmessenger.ui.moment.presenter;

import android.text.TextUtils;

import com.facebook.AccessToken;
import com.syvitia.app.common.thread.CustomAsyncTask;

public final class FacebookTokenLoadTask extends CustomAsyncTask {
	final SharePresenter presenter;
    /**
     * Starts empty, so when no AccessToken exists onPostExecute reports onNoFacebookToken.
     */
    String facebookToken = "";

	public FacebookTokenLoadTask(SharePresenter sharePresenter) {
		presenter = sharePresenter;
	}

	@Override
	protected final Object doInBackground(Object... arg0) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
        	facebookToken = accessToken.getToken();
			presenter.facebookUserId = accessToken.getUserId();
        }
		return "";
	}

	@Override
	protected final void onPostExecute(Object result) {
		// TextUtils.isEmpty treats a null token the same as an empty one.
		if (TextUtils.isEmpty(facebookToken)) {
			presenter.callback.onNoFacebookToken();
		} else {
			presenter.callback.onFacebookTokenReady();
		}
	}
}
