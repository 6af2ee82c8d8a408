/*
 * Declares only the callback side of contact search: the screen gets result lists, and a signal
 * that friend data has loaded so search can run.
 */
package com.syvitia.android.linkmessenger.ui.contacts.contract;

import com.syvitia.android.linkmessenger.model.SearchBean;
import com.syvitia.android.linkmessenger.ui.base.Presenter;

import java.util.List;

public interface SearchView extends Presenter {

    /* ***************************************************************************************************************
     * Listener
     */
    interface SearchListener {

        void showResults(List<SearchBean> results);

        void onSearchReady();

    }

}
