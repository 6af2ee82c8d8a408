/*
 * Background filter that keeps the loaded entries whose phone number contains the keyword as a
 * substring. It stores a copy of the number with the keyword highlighted on each match.
 */
package com.syvitia.android.linkmessenger.ui.add.search;

import android.text.Spannable;
import android.text.SpannableString;

import com.syvitia.android.linkmessenger.model.SearchBean;

import java.util.ArrayList;
import java.util.concurrent.Callable;

final class SearchFilterTask implements Callable<ArrayList<SearchBean>> {
    final ContactSearchPresenter2 presenter;
    final String keyword;

    SearchFilterTask(ContactSearchPresenter2 presenter, String keyword) {
        this.presenter = presenter;
        this.keyword = keyword;
    }

    @Override
    public ArrayList<SearchBean> call() throws Exception {
        ArrayList<SearchBean> arrayList = new ArrayList<>();
        int keySize = keyword.length();
        // The loop rechecks the presenter's searchTask token before each entry so a newer search
        // can stop this one, and a cancelled run returns only the matches found so far.
        for (int i = 0, size = presenter.searchResults.size(); i < size && !presenter.searchTask.getToken().isCancellationRequested(); i++) {
            SearchBean data = presenter.searchResults.get(i);
            if (data != null && data.friend != null) {
                String phone = data.friend.getPcMobile();
                if (phone != null) {
                    int start = phone.indexOf(keyword);
                    if (start >= 0) {
                        SpannableString str = new SpannableString(phone);
                        // Example: for keyword "12" in "3124", indexOf gives start 1, so the span
                        // covers indices 1 to 3 and highlights "12".
                        str.setSpan(presenter.highlightSpan, start, start + keySize, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        data.displayNameBySearch = str;
                        arrayList.add(data);
                    }
                }
            }
        }
        return arrayList;
    }
}
