/*
 * Turns a contacts cursor into SearchBean entries in the presenter's shared searchResults list. It
 * runs as a background callable and stops early once its cancellation token fires.
 */
package com.syvitia.android.linkmessenger.ui.add.search;

import android.database.Cursor;
import android.text.TextUtils;

import com.syvitia.android.linkmessenger.model.SearchBean;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.utils.StringUtils;

import java.util.concurrent.Callable;

final class ContactLoadTask implements Callable<Void> {
    final ContactSearchPresenter2 presenter;
    final Cursor cursor;
    final bolts.CancellationToken token;

    ContactLoadTask(ContactSearchPresenter2 presenter, Cursor cursor, bolts.CancellationToken token) {
        this.presenter = presenter;
        this.cursor = cursor;
        this.token = token;
    }

    @Override
    public Void call() throws Exception {
        // Clearing first keeps results from an earlier load out of this one; a null or closed
        // cursor leaves the list empty.
        presenter.searchResults.clear();
        if (cursor != null && !cursor.isClosed()) {
            if (cursor.moveToFirst()) {
                do {
                    // Column 0 is read as the phone number and column 1 as the display name, and
                    // only rows with a number become entries.
                    String number = cursor.getString(0);
                    if (number != null) {
                        number = StringUtils.formatPhoneNumber(number);
                        String displayName = cursor.getString(1);
                        Friend friend = new Friend();
                        friend.setNickName(displayName);
                        // A null or empty display name falls back to the formatted number, so the
                        // entry still shows something readable.
                        if (TextUtils.isEmpty(displayName)) {
                            friend.setNickName(number);
                        }
                        friend.setPcMobile(number);
                        SearchBean data = new SearchBean(friend);
                        presenter.searchResults.add(data);
                    }
                } while (!token.isCancellationRequested() && cursor.moveToNext());
            }
            cursor.close();
        }
        return null;
    }
}
