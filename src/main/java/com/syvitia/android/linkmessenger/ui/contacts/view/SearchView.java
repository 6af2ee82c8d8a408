/*
 * Sets the contract for the search screen; search results and contact reloads both come back
 * through the nested Callback.
 */
package com.syvitia.android.linkmessenger.ui.contacts.view;

import com.syvitia.android.linkmessenger.model.SearchBean;
import com.syvitia.android.linkmessenger.ui.base.Presenter;

import java.util.List;

public interface SearchView extends Presenter {
	interface Callback {
		void onSearchResults(List<SearchBean> resultBeans);

		void onLoadFailed();
	}
}
