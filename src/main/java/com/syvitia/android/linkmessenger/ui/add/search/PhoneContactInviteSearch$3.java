package com.syvitia.android.linkmessenger.ui.add.search;

import android.database.ContentObserver;
import android.os.Handler;

public final class PhoneContactInviteSearch$3 extends ContentObserver {
	final PhoneContactInviteSearch search;

	public PhoneContactInviteSearch$3(PhoneContactInviteSearch search, Handler handler) {
		super(handler);
		this.search = search;
	}

	@Override
	public void onChange(boolean selfChange) {
		// Only marks the cache stale; the reload happens on the next query or when a running one
		// finishes.
		PhoneContactInviteSearch.needsReload = true;
	}
}
