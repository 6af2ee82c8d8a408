/*
 * Connects the possible-friend module and Facebook login and share results to one Callback.
 * loadData binds a listener that forwards module errors and readiness, while loginCallback and
 * shareCallback are FacebookCallback implementations that forward login and share outcomes. The
 * public fields vkId, vkToken, facebookUserId and activity2 are shared state: the check tasks in
 * this package write the ids and token and read activity2.
 */
package com.syvitia.android.linkmessenger.ui.moment.presenter;

import android.app.Activity;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.callback.contact.PossibleFriendCallback;
import com.syvitia.im.core.module.contact.PossibleFriendModule;

/**
 * SNS 请求
 */

public final class FacebookSharePresenter extends BasePresenter {

    /**
     * Set once in the constructor; only the module onError path checks it for null, so the other
     * paths expect a non-null callback.
     */
    Callback callback;

    /**
     * VkLoginCheckTask passes this to VKSdk.login, so it must be set before that task completes.
     */
    public Activity activity2;

    public FacebookSharePresenter(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void loadData() {
        bindModule(getContactModule(), new PossibleFriendCallback() {

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (callback != null)
                    callback.onError(errorCode, errorMsg);
            }

            @Override
            public void onReady(int serverTime, int size) {
                // serverTime and size are ignored; readiness alone is reported.
                callback.onShareReady();
            }
        });
    }

    /**
     * Looks the module up through the CoreManager2 singleton on every call instead of caching it.
     */
    public static PossibleFriendModule getContactModule() {
        return CoreManager2.getInstance().getPossibleFriendModule();
    }

    public String vkId;
    public String vkToken;
    public String facebookUserId;

    public FacebookCallback loginCallback = new FacebookCallback() {
        public void onSuccess(Object object) {
            // The cast is needed because the callback is declared with a raw FacebookCallback
            // type.
            LoginResult result = (LoginResult) object;
            try {
                // The user id is stored before the callback so that onFacebookLoginSuccess can
                // already read facebookUserId.
                facebookUserId = result.getAccessToken().getUserId();
                callback.onFacebookLoginSuccess();
            } catch (Exception e) {
            }

        }

        public void onCancel() {
            callback.onFacebookCancel();
        }

        public void onError(FacebookException facebookexception) {
            callback.onFacebookError();

        }
    };
    public FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback() {
        // The Sharer result object is not read; success alone is reported.
        public void onSuccess(Object object) {
            callback.onShareSuccess();

        }

        public void onCancel() {
            callback.onFacebookCancel();
        }

        public void onError(FacebookException facebookexception) {
            callback.onFacebookCancel();

        }
    };

    public interface Callback {

        void onError(int errorCode, String errorMsg);

        void onShareReady();

        void onFacebookLoginSuccess();

        void onVkTokenMissing();

        void onFacebookError();

        void onFacebookCancel();

        void onVkLoginSuccess();

        void onVkLoggedIn();

        void onShareSuccess();
    }
}
