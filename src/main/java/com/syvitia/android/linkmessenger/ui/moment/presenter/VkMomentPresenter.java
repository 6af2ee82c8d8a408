/*
 * Loads the owner's VK wall posts into the shared MomentModule cache and relays moment and
 * like-count events to a Callback. loadData registers an SnsCallback in the module's vkCallbacks
 * under this presenter and binds an account-module listener. onDestroy removes that entry, so
 * loadData and onDestroy belong together. loadVkFeed serves cached vkMoments when they exist, and
 * otherwise requests wall.get and replaces the cache when the parsed result is non-empty. Both
 * paths notify the module and report onLoadResult.
 */
package com.syvitia.android.linkmessenger.ui.moment.presenter;

import android.text.TextUtils;

import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.callback.ServerNotifyAdapter;
import com.syvitia.im.core.callback.sns.SnsCallback;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.Moment;
import com.syvitia.im.core.module.sns.MomentModule;
import com.syvitia.logging.Logger;
import com.vk.sdk.api.VKApiConst;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * vk数据请求
 */

public class VkMomentPresenter extends BasePresenter {

    private final String TAG = VkMomentPresenter.class.getSimpleName();

    private Callback callback;

    /**
     * Checked only in onComplete, so the error paths still reach the callback after detaching.
     */
    public boolean detached = false;

    public VkMomentPresenter(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void loadData() {
        // Keyed by this presenter so that onDestroy can remove exactly this registration.
        getSnsModule().vkCallbacks.put(this, new SnsCallback() {

            @Override
            public void onMomentsLoaded(boolean isMine, int what, List<Moment> momentList) {
                if (callback != null)
                    callback.onMomentsLoaded(isMine, what, momentList);
            }
        });
        bindModule(CoreManager2.getInstance().getAccountModule(), new ServerNotifyAdapter() {
            @Override
            public void onStatusChange(int lids, int momentId, int count) {
                if (callback != null)
                    callback.onLikeCountChanged(lids, momentId, count);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this removal the module would keep a reference to this presenter and its
        // callback.
        getSnsModule().vkCallbacks.remove(this);
    }

    public static MomentModule getSnsModule() {
        return CoreManager2.getInstance().getSnsModule();
    }

    /**
     * Returns true when a load was served from cache or a request was started. It returns false
     * when isOnlineAndLoggedIn(true) fails or the account has no VK uid.
     */
    public final boolean loadVkFeed() {
        AccountInfo account = CoreManager2.getInstance().getAccountModule().getAccountInfo();
        if (isOnlineAndLoggedIn(true) && !TextUtils.isEmpty(account.getPcVKUid())) {
            // Set before any request and reset only by the failure listeners; a successful
            // response leaves it true.
            getSnsModule().vkRequested = true;
            // A null or empty cache both count as new and force a network request.
            boolean isNew = getSnsModule().vkMoments == null || getSnsModule().vkMoments.size() == 0;
            // The cache is used only if a callback exists. With a null callback, a request is made
            // even when posts are cached.
            if (!isNew && (callback != null)) {
                // For example, with 12 cached posts this notifies the module with them and then
                // calls onLoadResult(true, 12).
                getSnsModule().notifyVkMoments(true, getSnsModule().vkMoments);
                callback.onLoadResult(true, getSnsModule().vkMoments.size());
            } else {

                // Asks for up to 50 wall posts written by the owner of the account's VK uid.
                VKRequest request = new VKRequest("wall.get",
                        VKParameters.from(VKApiConst.OWNER_ID, account.getPcVKUid(), VKApiConst.FILTER, "owner", VKApiConst.COUNT, 50));
                request.executeWithListener(new VKRequest.VKRequestListener() {
                    @Override
                    public void onComplete(VKResponse response) {
                        // Once detached, the response is dropped without notifying the module or
                        // the callback.
                        if (detached) {
                            return;
                        }
                        Logger.debug(TAG, "json:" + response.json);
                        boolean result = false;
                        int size = 0;
                        // result becomes true for any non-empty JSON, even if parsing yields no
                        // posts.
                        if (response.json != null && !TextUtils.isEmpty(response.json.toString())) {
                            result = true;
                            List<Moment> momentList = MomentModule.parseVkMoments(response.json);
                            MomentModule snsModule = getSnsModule();
                            // only replace the cached list when the response contains posts
                            if (momentList != null && momentList.size() != 0) {
                                // A new list is created, so any previous list object keeps its old
                                // contents.
                                snsModule.vkMoments = new ArrayList<>();
                                snsModule.vkMoments.addAll(momentList);
                            }
                            // For example, a response with no posts gives result true and size 0,
                            // keeps the old cache, and that old cache is what gets notified.
                            size = momentList != null ? momentList.size() : 0;
                        }
                        // The module is notified even when result is false, with whatever cache it
                        // currently holds.
                        getSnsModule().notifyVkMoments(result, getSnsModule().vkMoments);
                        if (callback != null)
                            callback.onLoadResult(result, size);
                    }

                    @Override
                    public void onError(VKError error) {
                        super.onError(error);
                        // Clears vkRequested so that a later call is not treated as already
                        // requested.
                        getSnsModule().vkRequested = false;
                        if (callback != null)
                            callback.onLoadResult(false, 0);
                    }

                    @Override
                    public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                        super.attemptFailed(request, attemptNumber, totalAttempts);
                        // Handles a failed attempt the same way as onError: the flag is cleared
                        // and onLoadResult(false, 0) is sent.
                        getSnsModule().vkRequested = false;
                        if (callback != null)
                            callback.onLoadResult(false, 0);
                    }

                });
            }
            return true;
        }
        return false;
    }

    public interface Callback {
        void onLoadResult(boolean isSuccess, int size);

        void onMomentsLoaded(boolean isMine, int what, List<Moment> momentList);

        void onLikeCountChanged(int lids, int momentId, int count);
    }

}
