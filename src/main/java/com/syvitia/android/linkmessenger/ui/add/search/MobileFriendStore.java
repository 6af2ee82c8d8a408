/*
 * Reads the current account's mobile friend ids, stored as one comma-joined string under
 * "mobile_friend" in the per-account preferences file that MobileFriendMigrationTask fills.
 */
package com.syvitia.android.linkmessenger.ui.add.search;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvitia.im.core.ImCoreProvider;

import java.util.HashSet;

final public class MobileFriendStore {

    private SharedPreferences prefs;

    final HashSet<String> getMobileFriendIds() {
        String mobileFriendIds = getPrefs().getString("mobile_friend", "");
        // An empty or missing value still splits into one empty string, so in that case the
        // returned set is {""} rather than empty.
        String[] mobileIdArray = mobileFriendIds.split(",");
        HashSet<String> friendIds = new HashSet<>();
        for (String mobileFriendId : mobileIdArray) {
            friendIds.add(mobileFriendId);
        }
        return friendIds;
    }

    final SharedPreferences getPrefs() {
        // One preference file per account
        if (prefs == null) {
            // The file is resolved once and cached, so later calls keep using the file of
            // whichever account was active at the first call.
            int userId = ImCoreProvider.getInstance().getAccountInfo().getAccountHelpInfo().getUserId();
            prefs = ImCoreProvider.getInstance().getAppContext().getSharedPreferences("contact_friend_" + userId, Context.MODE_PRIVATE);
        }
        return prefs;
    }
}
