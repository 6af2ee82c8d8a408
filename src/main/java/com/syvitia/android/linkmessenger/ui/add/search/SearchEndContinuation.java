/*
 * Runs on the UI thread after contact loading ends: it marks loading done, notifies the listener
 * and replays a query typed meanwhile.
 */
package com.syvitia.android.linkmessenger.ui.add.search;

import android.text.TextUtils;

final class SearchEndContinuation implements bolts.Continuation<Void, Object> {
    final ContactSearchPresenter2 presenter;

    SearchEndContinuation(ContactSearchPresenter2 presenter) {
        this.presenter = presenter;
    }

    @Override
    public Object then(bolts.Task<Void> task) throws Exception {
        presenter.loadingContacts = false;
        if (presenter.listener != null) {
            presenter.listener.onSearchFinished();
            // A saved query runs only when a listener exists, then is cleared.
            if (!TextUtils.isEmpty(presenter.pendingQuery)) {
                presenter.searchByText(presenter.pendingQuery);
                presenter.pendingQuery = null;
            }
        }
        presenter.contactLoadTask = null;
        return null;
    }
}
