/*
 * Runs the registration avatar-upload failure path, but only when the id stored under
 * "regist_path_user_icon_msgid" is non-empty and equals the id this task was built with; any other
 * id does nothing. It always returns null.
 */
package com.syvitia.im.core.module.account;

import android.text.TextUtils;

import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.module.system.SystemConfig;

import java.util.concurrent.Callable;

public final class IconCleanupCallable implements Callable {
    final AccountManager accountManager;
    final String msgId;

    public IconCleanupCallable(AccountManager accountManager, String msgId) {
        this.accountManager = accountManager;
        this.msgId = msgId;
    }

    @Override
    public Object call() throws Exception {
        String msgId = SystemConfig.getInstance().getString("regist_path_user_icon_msgid", "");
        if (!TextUtils.isEmpty(msgId) && msgId.equals(this.msgId)) {
            CoreManager2.getInstance().getRegisterModule().onAvatarUploadFail();
        }
        return null;
    }
}
