/*
 * Loads the device's phone contacts into an in-memory list off the UI thread, then filters that
 * list by substring match on each formatted mobile number, highlights the match and reports
 * results to a ContactSearchListener on the UI thread. A separate server search through
 * FriendManager.searchContact sets searchPending, and the contact-module callbacks bound in
 * loadData forward a reply only while that flag is set, then clear it. A text query that arrives
 * while contacts are still loading is parked in pendingQuery and replayed once loading ends.
 * onDestroy cancels both background tasks through their cancellation token sources.
 */
package com.syvitia.android.linkmessenger.ui.add.search;

import android.content.AsyncQueryHandler;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.syvitia.util.StringUtils;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.model.SearchBean;
import com.syvitia.android.linkmessenger.ui.base.BasePresenter;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.storage.contact.FriendActionListener;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.module.contact.FriendManager;
import com.syvitia.im.core.report.ClientErrorFileEvent;
import com.syvitia.libstatistics.StatisticsAgent;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Contact search
 */
public final class ContactSearchPresenter2 extends BasePresenter {
    /**
     * May be null; every callback path checks it before use.
     */
    ContactSearchListener listener;
    /**
     * Created once with the coffee_deep colour and applied to every highlighted match.
     */
    ForegroundColorSpan highlightSpan;
    /**
     * Created only when the contacts query completes and set back to null by the load
     * continuation, so it is null before the query returns and after loading ends.
     */
    bolts.CancellationTokenSource contactLoadTask;
    /**
     * Replaced on every searchByText that runs, after stopSearch has cancelled the previous one.
     */
    bolts.CancellationTokenSource searchTask;

    public ContactSearchPresenter2(ContactSearchListener l) {
        listener = l;
        highlightSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color.coffee_deep));
    }

    public interface ContactSearchListener {
        void onSearchError(int errorCode, String errorMsg, String msg);
        void onSearchResult(ArrayList<SearchBean> results);
        void onSearchFinished();
        void onFriendResult(int groupId, int result, int status, Friend tpacall);
    }

    @Override
    public final void loadData() {
        // The search replies reach the contact module, whose listeners get them as onFriendAdded
        // and onFriendRemark.
        bindModule(CoreManager2.getInstance().getContactModule(), new FriendActionListener() {
            // Passes the four arguments straight through to onFriendResult, only while a
            // searchContact request is outstanding.
            @Override
			public void onFriendAdded(int mobileflg, int startpos, int count, Friend tFriend) {
				if (searchPending && listener != null) {
					listener.onFriendResult(mobileflg, startpos, count, tFriend);
				}
				// Cleared even when nothing was forwarded, so only the first reply after
				// searchContact reaches the listener.
				searchPending = false;
			}

            @Override
			public void onFriendRemark(int errorCode, String errorMsg, String msg) {
                if (searchPending && listener != null) {
                    listener.onSearchError(errorCode, errorMsg, msg);
                }
				searchPending = false;
				// The error is reported to statistics on every onFriendRemark, whether or not a
				// search was pending.
				ClientErrorFileEvent event = new ClientErrorFileEvent();
				event.location = "search";
				event.errorType = "common";
				event.code = errorCode;
				event.info = "text";
				event.stackTrace = "";
				StatisticsAgent.getInstance()
						.onEvent(event);
            }
        });
    }

    public final void searchContact(String keyWord, int startpos, int count) {
		// Set before the request goes out, so the module callbacks treat the next reply as this
		// search's answer.
		searchPending = true;
		CoreManager2.getInstance().getFriendManager();
		FriendManager.searchContact(keyWord, startpos, count);
    }

    boolean searchPending;

    public final void loadContacts() {
        // While true, searchByText only stores the query; the load continuation clears it and
        // replays that query.
        loadingContacts = true;
        final Uri cursorUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        // The column order is relied on below: index 0 is the number and index 1 the display name.
        String[] projection = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
        new AsyncQueryHandler(getContext().getContentResolver()) {
            @Override
            protected final void onQueryComplete(int token, Object cookie, final Cursor cursor) {
                super.onQueryComplete(token, cookie, cursor);
                // Created only once the query returns, so an onDestroy before then finds
                // contactLoadTask null and cancels nothing.
                contactLoadTask = new bolts.CancellationTokenSource();
                bolts.CancellationToken ct = contactLoadTask.getToken();
                bolts.Task.callInBackground(new Callable<Void>() {
                    @Override
                    public final Void call() throws Exception {
                        String mobile;
						Friend f;
                        // Cleared first so a repeated loadContacts replaces the list instead of
                        // appending duplicates.
                        searchResults.clear();
                        if (cursor != null && !cursor.isClosed()) {
                            if (cursor.moveToFirst()) {
                                // The loop stops early once ct.isCancellationRequested() returns true, which leaves
                                // searchResults partly filled. The cursor is closed either way.
                                do {
                                    mobile = cursor.getString(0);
                                    // Rows without a number are skipped and never reach
                                    // searchResults.
                                    if (mobile != null) {
                                        mobile = StringUtils.formatMobile(mobile);
                                        String display = cursor.getString(1);
                                        f = new Friend();
                                        f.setNickName(display);
                                        // An empty display name falls back to the formatted
                                        // mobile, so every entry has a nickname.
                                        if (TextUtils.isEmpty(display)) {
                                            f.setNickName(mobile);
                                        }
                                        f.setPcMobile(mobile);
                                        searchResults.add(new SearchBean(f));
                                    }
                                }
                                while (!ct.isCancellationRequested() && cursor.moveToNext());
                            }
                            cursor.close();
                        }
                        return null;
                    }
                }, ct).continueWith(new bolts.Continuation<Void, Object>() {
                    @Override
                    public final Object then(bolts.Task<Void> task) throws Exception {
                        // Runs on the UI thread; because ct is passed, Bolts skips this
                        // continuation once the load is cancelled.
                        loadingContacts = false;
                        if (listener != null) {
                            listener.onSearchFinished();
                            // The replay runs after loadingContacts is cleared, so searchByText
                            // filters at once instead of parking the query again.
                            if (!TextUtils.isEmpty(pendingQuery)) {
                                searchByText(pendingQuery);
                                pendingQuery = null;
                            }
                        }
                        contactLoadTask = null;
                        return null;
                    }
                }, bolts.Task.UI_THREAD_EXECUTOR, ct);
            }
        }.startQuery(0, null, cursorUri, projection, null, null, ContactsContract.Contacts.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc");
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cancels only a load that has not already been asked to stop.
        if (contactLoadTask != null && !contactLoadTask.getToken().isCancellationRequested()) {
            contactLoadTask.cancel();
        }
        stopSearch();
    }

    ArrayList<SearchBean> searchResults = new ArrayList<>();
    boolean loadingContacts;
    String pendingQuery;

    /**
     * Returns false when filtering started and true when the query was parked; for example, a call
     * during loading returns true and stores the query, and a later call during loading overwrites
     * it.
     */
    public final boolean searchByText(String query) {
        if (!loadingContacts) {
            // Cancelling the earlier token also skips its result continuation, so an older search
            // cannot report after this one.
            stopSearch();
            searchTask = new bolts.CancellationTokenSource();
            final bolts.CancellationToken ct = searchTask.getToken();
            bolts.Task.callInBackground(new Callable<ArrayList<SearchBean>>() {
                public final ArrayList<SearchBean> call() throws Exception {
                    ArrayList<SearchBean> list = new ArrayList<>();
                    // The highlight span runs from the match index for len characters.
                    int len = query.length();
                    int size = searchResults.size();
                    int highlightFlags = Spanned.SPAN_INCLUSIVE_EXCLUSIVE;
                    for (int i = 0; i < size; i++) {
                        // Scanning stops once ct.isCancellationRequested() returns true, and the list built
                        // so far is returned.
                        if (ct.isCancellationRequested()) {
                            break;
                        }
                        SearchBean bean = searchResults.get(i);
                        if (bean != null && bean.friend != null) {
                            String mobile = bean.friend.getPcMobile();
                            if (mobile != null) {
                                // For mobile 13812345678 and query 1234, index is 3 and the span
                                // covers characters 3 to 7; an empty query matches every entry at
                                // index 0 with a zero-length span.
                                int index = mobile.indexOf(query);
                                if (index >= 0) {
                                    SpannableString text = new SpannableString(mobile);
                                    // SPAN_INCLUSIVE_EXCLUSIVE makes text inserted at the span's
                                    // start take the highlight, but text inserted at its end does
                                    // not.
                                    text.setSpan(highlightSpan, index, index + len, highlightFlags);
                                    // The bean from searchResults is changed in place and the same
                                    // object goes into the result list.
                                    bean.displayNameBySearch = text;
                                    list.add(bean);
                                }
                            }
                        }
                    }
                    return list;
                }
            }, ct).continueWith(new bolts.Continuation<ArrayList<SearchBean>, Object>() {
                public final Object then(bolts.Task<ArrayList<SearchBean>> task) throws Exception {
                    if (ContactSearchPresenter2.this.listener != null) {
                        // Delivered on the UI thread; a cancelled search never gets here because
                        // ct was passed.
                        ContactSearchPresenter2.this.listener.onSearchResult(task.getResult());
                    }
                    return null;
                }
            }, bolts.Task.UI_THREAD_EXECUTOR, ct);
        } else {
            // Only the most recent query is kept; loadContacts runs it when the load ends.
            pendingQuery = query;
        }
        return loadingContacts;
    }

    private void stopSearch() {
        // Cancels the running filter only if it has not already been cancelled.
        if (searchTask != null && !searchTask.getToken().isCancellationRequested()) {
            searchTask.cancel();
        }
    }

}
