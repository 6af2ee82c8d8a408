/*
 * A single-method user search callback; unlike the other contact listeners, it does not extend
 * Callback.
 */
package com.syvitia.im.core.storage.contact;

import com.syvitia.android.im.msg.UserResultInfo;

import java.util.ArrayList;

public interface UserSearchCallback {
	public void onUserSearchResult(int type, ArrayList<UserResultInfo> friend);
}
