package com.syvitia.android.linkmessenger.ui.add.search;

import bolts.Continuation;
import bolts.Task;

final class PhoneContactInviteSearch$9 implements Continuation {
	final PhoneContactInviteSearch search;

	PhoneContactInviteSearch$9(PhoneContactInviteSearch search) {
		this.search = search;
	}

	@Override
	public final Object then(Task task) throws Exception {
		// Cleared before the rerun check so that queryPhoneContacts starts a new query instead of
		// returning at once.
		PhoneContactInviteSearch.querying = false;
		search.matchContacts();

		if (PhoneContactInviteSearch.needsReload) {
			search.queryPhoneContacts();
			PhoneContactInviteSearch.needsReload = false;
		}

		return null;
	}
}
