/*
 * Loads the newest moment of one user and hands it to the view. refreshFriendState stores the user
 * name and loads with sync. The background task reads the first entry of that user's timeline page
 * from the local database. When sync is set and the client is online, it also asks the server for
 * the user page. loadData binds a listener whose page-loaded callback reloads without sync when
 * the reported name matches the stored one, so the view is refreshed once the server reply is
 * stored. When a subclass's shouldSkipMoment returns true, the view gets null instead.
 */
package com.syvitia.android.linkmessenger.ui.profile.friend.presenter;

import bolts.Continuation;
import bolts.Task;

import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.android.linkmessenger.ui.profile.friend.MomentView;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.storage.moment.MomentAdapter;
import com.syvitia.im.core.dao.model.Moment;
import com.syvitia.im.core.module.sns.MomentModule;
import com.syvitia.im.core.module.sns.SnsDbManager;

import java.util.List;
import java.util.concurrent.Callable;

public abstract class BaseProfilePresenter extends BasePresenter {
    MomentView view;

    String mUserName;

    public BaseProfilePresenter(MomentView view) {
        this.view = view;
        autoResume = false;
    }

    @Override
    public void loadData() {
        bindModule(ImCoreProvider.getInstance().getMomentModule(), new MomentAdapter() {
            @Override
            public void onUserPageFailed(int functionflag, String snsObjectId, String snsKey, int count) {

            }

            @Override
            public void onUserPageLoaded(String xmlMsg, String talker, int count) {
                // The callback's first argument is matched against the stored name; until
                // refreshFriendState sets a name, every callback is ignored.
                if (view != null
                        && mUserName != null
                        && mUserName.equals(xmlMsg)) {
                    // Passing false reloads from the database only, so handling this reply never
                    // sends another server request.
                    loadMoment(false);
                }
            }
        });
    }

    protected abstract boolean shouldSkipMoment();

    public final void refreshFriendState(String userName) {
        this.mUserName = userName;
        loadMoment(true);
    }

    protected final void loadMoment(final boolean sync) {
        if (shouldSkipMoment()) {
            if (view != null) {
                view.setMoment(null);
            }
            return;
        }

        Task.callInBackground(new Callable<Moment>() {
            @Override
            public Moment call() throws Exception {
                ImCoreProvider.getInstance().getMomentModule();
                final List<Moment> moments = SnsDbManager.loadTimelinePage(mUserName,
                        null, 1);
                // A null or empty page yields a null moment, which the view receives as is.
                Moment ml = moments != null && moments.size() > 0 ? moments.get(0) : null;
                if (sync && isOnlineAndLoggedIn(false)) {
                    ImCoreProvider.getInstance().getMomentModule();
                    MomentModule.getUserPage("", mUserName, "0", "0", 0L, 0);
                }
                return ml;
            }
        }).continueWith(new Continuation<Moment, Object>() {
            @Override
            public Object then(Task<Moment> task) throws Exception {
                // continueWith runs on the UI thread even if the background call faulted, so the
                // view must accept a null moment.
                if (view != null) {
                    view.setMoment(task.getResult());
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR, null);
    }
}
