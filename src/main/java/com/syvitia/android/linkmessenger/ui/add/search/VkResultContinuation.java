/*
 * Hands the friend and invite lists it was built with to the presenter's callback once the
 * preceding task finishes. The task's own result is ignored, and nothing is sent when the callback
 * is null.
 */
package com.syvitia.android.linkmessenger.ui.add.search;

import java.util.ArrayList;

import bolts.Continuation;
import bolts.Task;

public final class VkResultContinuation implements Continuation {

    final VkFriendPresenter presenter;
    final ArrayList friendBeans;
    final ArrayList inviteBeans;

    public VkResultContinuation(VkFriendPresenter presenter, ArrayList friendBeans, ArrayList inviteBeans) {
        this.presenter = presenter;
        this.friendBeans = friendBeans;
        this.inviteBeans = inviteBeans;
    }

    @Override
    public Object then(Task task) throws Exception {
        if(presenter.callback != null) {
            presenter.callback.onSearchResult(friendBeans, inviteBeans);
        }
        return null;
    }
}
