/*
 * Receives the finished asynchronous contacts query and starts loading: ContactLoadTask builds
 * results in the background, then SearchEndContinuation runs on the UI thread.
 */
package com.syvitia.android.linkmessenger.ui.add.search;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

public final class QueryHandler extends AsyncQueryHandler {
    final ContactSearchPresenter2 presenter;

    public QueryHandler(ContactSearchPresenter2 presenter, ContentResolver cr) {
        super(cr);
        this.presenter = presenter;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        super.onQueryComplete(token, cookie, cursor);
        // The new token source is stored on the presenter so the load can be cancelled, and one
        // token guards both steps.
        presenter.contactLoadTask = new bolts.CancellationTokenSource();
        bolts.CancellationToken token1 = presenter.contactLoadTask.getToken();
        bolts.Task.callInBackground(new ContactLoadTask(presenter, cursor, token1), token1)
                .continueWith(new SearchEndContinuation(presenter), bolts.Task.UI_THREAD_EXECUTOR, token1);
    }
}
