/*
 * Hands a finished filter task's match list to the presenter's listener, doing nothing when no
 * listener is attached.
 */
package com.syvitia.android.linkmessenger.ui.add.search;

import com.syvitia.android.linkmessenger.model.SearchBean;

import java.util.ArrayList;

final class SearchResultContinuation implements bolts.Continuation<ArrayList<SearchBean>, Object> {
    final ContactSearchPresenter2 presenter;

    SearchResultContinuation(ContactSearchPresenter2 presenter) {
        this.presenter = presenter;
    }

    @Override
    public Object then(bolts.Task<ArrayList<SearchBean>> task) throws Exception {
        if (presenter.listener != null) {
            // The list may be partial if the filter loop stopped on cancellation.
            presenter.listener.onSearchResult(task.getResult());
        }
        return null;
    }
}
