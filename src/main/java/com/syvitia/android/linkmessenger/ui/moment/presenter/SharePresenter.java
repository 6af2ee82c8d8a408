/*
 * Coordinates sharing to Facebook and VK. It holds the ShareCallback that FacebookTokenLoadTask
 * and VkTokenLoadTask notify, plus public fields that those tasks and the Facebook login callback
 * fill in or read: vkToken, vkUserId, facebookUserId and activity3. facebookShareCallback and
 * facebookLoginCallback turn Facebook SDK results into ShareCallback calls. loadData binds the
 * PossibleFriendManager obtained from ImCoreProvider, so that its notifications arrive as onError
 * or onComplete.
 */
package com.syvitia.android.linkmessenger.ui.moment.presenter;

import android.app.Activity;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.module.contact.PossibleFriendManager;
import com.syvitia.im.core.storage.contact.ContactLoadCallback;

public final class SharePresenter extends BasePresenter {
	
    /**
     * Package-private so the token load tasks in this package can call it directly; it is assigned
     * only in the constructor.
     */
    ShareCallback callback;
	
	public SharePresenter(ShareCallback shareCallback) {
		callback = shareCallback;
	}
	
	public interface ShareCallback {
		void onVkLoggedIn();
		void onNoFacebookToken();
		void onFacebookTokenReady();
		void onError(int errorCode, String errorMsg);
		void onComplete();
		void onFacebookLoggedIn();
		void onFacebookLoginError();
		void onFacebookLoginCancel();
		void onShareSuccess();
	}
	
	public FacebookCallback<Sharer.Result> facebookShareCallback = new FacebookCallback<Sharer.Result>() {
        @Override  
        public final void onSuccess(Sharer.Result result) {
        	callback.onShareSuccess();
        }
        
        @Override  
        public final void onCancel() {  
        	callback.onFacebookLoginCancel();
        }
        
        @Override  
        public final void onError(FacebookException error) {  
        	callback.onFacebookLoginCancel();
        }  
    };
    
    public String vkToken;
    public String facebookUserId;
    /**
     * Activity that VkTokenLoadTask passes to VKSdk.login when no usable VK session exists, so it
     * must be set before that task finishes.
     */
    public Activity activity3;
    public String vkUserId;
	
    public FacebookCallback<LoginResult> facebookLoginCallback = new FacebookCallback<LoginResult>() {  
        @Override  
        public final void onSuccess(LoginResult loginResult) {
        	try {
				// Stores the user id before notifying, so onFacebookLoggedIn handlers can read
				// facebookUserId; an exception while reading it skips the notification.
				facebookUserId = loginResult.getAccessToken().getUserId();
				callback.onFacebookLoggedIn();
			} catch (Exception e) {
			}
        }  
        
        @Override  
        public final void onCancel() {  
        	callback.onFacebookLoginCancel();
        }  
        
        @Override  
        public final void onError(FacebookException error) {  
        	callback.onFacebookLoginError();
        }  
    };
	
	@Override
	public final void loadData() {
		bindModule(getContactModule(), new ContactLoadCallback() {
			@Override
			public final void onContactNotifyResult(int nRet, String strMsg) {
				// The SDK status code and message are forwarded unchanged to the view.
				if (callback != null) {
					callback.onError(nRet, strMsg);
				}
			}

			@Override
			public final void onContactNotify() {
				callback.onComplete();
			}
		});
	}
	
    public static PossibleFriendManager getContactModule() {
		return ImCoreProvider.getInstance().getPossibleFriendManager();
	}
}
