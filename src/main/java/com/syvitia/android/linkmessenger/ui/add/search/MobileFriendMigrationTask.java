/*
 * Moves each account's mobile friend list out of the shared ConfigManager key and into that
 * account's own preferences file, then marks the move as done. call() walks the account map once.
 * For every account that has help info and a non-empty old value, it copies the value into
 * "contact_friend_"+userId under "mobile_friend", the file and key MobileFriendStore reads, and
 * then drops the old key.
 */
package com.syvitia.android.linkmessenger.ui.add.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.module.system.ConfigManager;

import java.util.Collection;
import java.util.concurrent.Callable;

public final class MobileFriendMigrationTask implements Callable {

    final Context context;

    public MobileFriendMigrationTask(Context context) {
        this.context = context;
    }

    @Override
    public Object call() throws Exception {
        Collection<AccountInfo> accounts = ImCoreProvider.getInstance().getAccountModule().getAccountMap().values();
        if (accounts != null) {
            ConfigManager configManager = ConfigManager.getInstance();
            for (AccountInfo accountInfo : accounts) {
                if (accountInfo != null && accountInfo.getAccountHelpInfo() != null) {
                    int userId = accountInfo.getAccountHelpInfo().getUserId();

                    // The user id is appended directly, so user 42 gives "mobile_friend_1_142". A
                    // missing or empty value is skipped, so nothing is written or removed for that
                    // account.
                    String friendsOldStore = configManager.getString("mobile_friend_1_1" + userId, null);
                    if (!TextUtils.isEmpty(friendsOldStore)) {
                        // migrate from that old store for every account
                        SharedPreferences prefs = context.getSharedPreferences("contact_friend_" + userId, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("mobile_friend", friendsOldStore);
                        // commit() writes the new file synchronously, while the key removal below
                        // is only applied by commitEdits at the end.
                        editor.commit();

                        configManager.removeKey("mobile_friend_1_1" + userId);
                    }
                }
            }
            // The flag is set whether or not any account had data to move, but only when the
            // account collection was non-null.
            configManager.putBoolean2("mobile_friend_migrated", true);
            configManager.commitEdits();
        }
        return null;
    }
}
