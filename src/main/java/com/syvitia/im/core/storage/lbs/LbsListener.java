/*
 * Callback for LBS results: a done signal carrying a flag, and a LbsContact list with an error
 * code, a flag and a misc value.
 */
package com.syvitia.im.core.storage.lbs;

import com.syvitia.android.im.msg.LbsContact;
import com.syvitia.im.core.storage.Callback;

import java.util.ArrayList;

public interface LbsListener extends Callback {
	public void onLbsDone(final int flag);

	public void onLbsContacts(final int errCode, final int flag, final int misc,
			final ArrayList<LbsContact> list);
}
