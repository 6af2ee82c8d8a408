package com.syvitia.android.linkmessenger.ui.add.search;

import android.text.TextUtils;

final class SearchEndContinuation implements bolts.Continuation<Void, Object> {
    final ContactSearchPresenter presenter;

    SearchEndContinuation(ContactSearchPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Object then(bolts.Task<Void> task) throws Exception {
        // The flag is cleared first so the replayed keyword is filtered at once rather than
        // deferred again.
        presenter.isSearching = false;
        if (presenter.listener != null) {
            presenter.listener.onSearchFinished();
            // A waiting keyword is replayed only when a listener exists; otherwise it stays set.
            if (!TextUtils.isEmpty(presenter.waitingKeyword)) {
                presenter.searchByKeyword(presenter.waitingKeyword);
                presenter.waitingKeyword = null;
            }
        }
        presenter.queryTask = null;
        return null;
    }
}
